/*
 * Lifecycle callbacks of an interstitial ad; it has no error callback.
 */
package com.brabevel.yesdk.listener

interface InterstitialAdListener {
    fun onAdLoaded()

    fun onAdCached()

    fun onAdShow()

    fun onAdClicked()

    fun onAdClosed()
}
