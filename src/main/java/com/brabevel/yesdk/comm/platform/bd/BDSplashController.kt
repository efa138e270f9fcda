/*
 * Loads a Baidu splash ad and displays it in the given container in one step through loadAndShow,
 * so there is no separate show call. Request extras come from mPlacement. Callbacks go to
 * mAdListener, while load and cache failures go to mEvent with code 4101.
 */
package com.brabevel.yesdk.comm.platform.bd

import android.view.ViewGroup
import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.brabevel.yesdk.comm.event.YYSplashProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.utils.UELogger

class BDSplashController : YYSplashProxy() {

    private var mSplashAd : SplashAd? = null

    override fun startLoad(id: String?, container: ViewGroup) {
        val requestParams = RequestParameters.Builder().apply {
            // Sent as text, so an adTimeOut of 3000 becomes the string 3000.
            addExtra("timeout","${mPlacement.adTimeOut}")
            addExtra("displayDownloadInfo","true")
            // Only click type 2 adds the two region extras; any other value leaves them out.
            if (mPlacement.setSplashClickType == 2) {
                addExtra("region_click","true")
                addExtra("display_region","true")
            }
            addExtra("use_dialog_frame","true")
        }.build()
        mSplashAd = SplashAd(context,id,requestParams,bindListener())
        mSplashAd?.loadAndShow(container)
    }

    private fun bindListener(): SplashInteractionListener {
        return object : SplashInteractionListener {

            override fun onLpClosed() {

            }

            override fun onAdPresent() {
                UELogger.shownPlatform(tag,4)
                mAdListener.onAdShow()
            }

            override fun onAdDismissed() {
                // Dismissal is reported to mAdListener as a cancel.
                mAdListener.onAdCanceled()
            }

            override fun onAdFailed(p0: String?) {
                mEvent.onError(4,getErrorCode(YYError.SP_BD_AD_FAILED),p0)
            }

            override fun onAdClick() {
                mAdListener.onAdClicked()
            }

            /**
             * Load and cache success are not forwarded; the ad is reported only through
             * onAdPresent.
             */
            override fun onADLoaded() {

            }

            override fun onAdCacheSuccess() {

            }

            override fun onAdCacheFailed() {
                // A cache failure reuses the load-failure code, with a fixed message in place of
                // Baidu's.
                mEvent.onError(4,getErrorCode(YYError.SP_BD_AD_FAILED),"Ad cache Failed")
            }

        }
    }

    override fun destroy() {
        mSplashAd?.destroy()
    }
}
