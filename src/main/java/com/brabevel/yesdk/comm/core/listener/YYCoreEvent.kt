package com.brabevel.yesdk.comm.core.listener

import android.view.View

/**
 * What the SDK's own ad views tell their controllers. Positions are "x,y" on screen, sizes "WxH".
 */
class YYCoreEvent {

    interface SplashResult {
        fun onLoadError(errorCode: Int?, msg: String?)

        fun onCancel()

        fun onShow(position: String, size: String)

        fun onClick(position: String, size: String)

        fun detachedFromWindow()
    }

    abstract class BannerResult {
        abstract fun onLoadError(errorCode: Int?, msg: String?)

        abstract fun onAdLoad(view: View?)

        abstract fun onAdShow(position: String, size: String)

        abstract fun onAdClick(position: String, size: String)

        abstract fun onShowAdOverLay()

        abstract fun onAdClosed()
    }

    abstract class InterstitialResult {
        abstract fun onLoadError(errorCode: Int?, msg: String?)

        abstract fun onAdCached()

        abstract fun onAdShow(position: String, size: String)

        abstract fun onAdClicked(position: String, size: String)
    }
}
