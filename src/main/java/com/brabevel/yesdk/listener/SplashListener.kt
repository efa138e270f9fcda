/*
 * Callbacks for a splash ad, with a timeout reported apart from errors.
 */
package com.brabevel.yesdk.listener

interface SplashListener {
    fun onError(code: Int?, msg: String?)

    fun onTimeOut()

    fun onAdShow()

    fun onAdCanceled()

    fun onAdClicked()
}
