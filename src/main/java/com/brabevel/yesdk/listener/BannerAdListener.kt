/*
 * Callbacks for a banner ad's lifecycle, from loading with its view to errors.
 */
package com.brabevel.yesdk.listener

import android.view.View

interface BannerAdListener {
    fun onLoaded(view: View?)

    fun onShow()

    fun onClicked()

    fun onClosed()

    fun onError(code: Int?, msg: String?)

    fun onShowAdOverLay()
}
