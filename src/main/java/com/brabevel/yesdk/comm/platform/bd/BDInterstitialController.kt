/*
 * Drives a Baidu interstitial: loadAd creates and loads a new InterstitialAd whose listener
 * forwards Baidu callbacks to mAdListener, and show displays the ad once Baidu reports it ready.
 * loadAd must come first. Failures go to mEvent with the number 4 and code 4202.
 */
package com.brabevel.yesdk.comm.platform.bd

import com.baidu.mobads.sdk.api.InterstitialAd
import com.baidu.mobads.sdk.api.InterstitialAdListener
import com.brabevel.yesdk.comm.event.YYInterstitialProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.utils.UELogger

class BDInterstitialController : YYInterstitialProxy() {

    private var mInterstitialAd:InterstitialAd? = null

    override fun loadAd(id: String) {
        mInterstitialAd = InterstitialAd(context,id)
        mInterstitialAd?.setListener(getAdListener())
        mInterstitialAd?.loadAd()
    }

    override fun show() {
        // Before loadAd nothing happens. After it, an ad that is not ready yet is only logged and
        // never shown.
        if(mInterstitialAd != null && (mInterstitialAd?.isAdReady() == true)){
            mInterstitialAd?.showAd()
        }else if(mInterstitialAd != null){
            UELogger.e("$tag Ad is not ready, Please retry")
        }
    }

    override fun destroy() {
        mInterstitialAd?.destroy()
    }

    private fun getAdListener(): InterstitialAdListener{
        return object : InterstitialAdListener{
            /**
             * Baidu gives one ready callback, so it is reported as both loaded and cached, in that
             * order.
             */
            override fun onAdReady() {
                mAdListener.onAdLoaded()
                mAdListener.onAdCached()
            }
            override fun onAdPresent() {
                UELogger.shownPlatform(tag, 4)
                mAdListener.onAdShow()
            }
            override fun onAdClick(ad: InterstitialAd?) {
                mAdListener.onAdClicked()
            }
            override fun onAdDismissed() {
                mAdListener.onAdClosed()
            }
            override fun onAdFailed(msg: String?) {
                mEvent.onError(4,getErrorCode(YYError.INTS_BD_AD_FAILED),msg)
            }
        }
    }

}
