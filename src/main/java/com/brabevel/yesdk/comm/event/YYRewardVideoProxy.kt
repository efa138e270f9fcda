package com.brabevel.yesdk.comm.event

import android.app.Activity
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.listener.RewardListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener

/**
 * Base of the per-platform rewarded-video loaders; setConfig must run first. Built as it is, it
 * stands for a platform whose ad network SDK is not in this build: its load fails at once through
 * the event listener, so RewardVideoAd asks the server for another platform.
 */
open class YYRewardVideoProxy(private val platform: Int = 0) {
    lateinit var context: Activity
        protected set
    lateinit var mPlacement: AdPlacement
        protected set
    protected lateinit var mAdListener: RewardListener
    protected lateinit var mEvent: UEInternalEventListener

    val tag = "rewardVideoAds"

    interface UEInternalEventListener {
        fun onError(platform: Int, code: Int?, msg: String?)
    }

    fun setConfig(context: Activity, adPlacement: AdPlacement, adListener: RewardListener, eventListener: UEInternalEventListener) {
        this.context = context
        this.mPlacement = adPlacement
        this.mAdListener = adListener
        this.mEvent = eventListener
    }

    open fun loadAd(id: String) {
        mEvent.onError(platform, getErrorCode(YYError.RWD_UNKNOWN_PLATFORM), "Module-$platform is not in this build")
    }

    open fun show() {}

    @Deprecated("Deprecated")
    open fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {}
}
