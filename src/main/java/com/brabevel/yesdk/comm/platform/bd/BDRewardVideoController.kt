/*
 * Drives a Baidu reward video: loadAd builds a RewardVideoAd with the listener from
 * rewardAdListener, sets its skip dialog, reward countdown and download policy, and starts
 * loading. show plays the video only once Baidu reports it ready. Callbacks go to mAdListener,
 * except ad failures, which go to mEvent.
 */
package com.brabevel.yesdk.comm.platform.bd

import com.baidu.mobads.sdk.api.RewardVideoAd
import com.brabevel.yesdk.comm.event.YYRewardVideoProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.utils.UELogger

class BDRewardVideoController : YYRewardVideoProxy() {

    private var mRewardAd: RewardVideoAd? = null

    override fun loadAd(id: String) {
        mRewardAd = RewardVideoAd(context,id,rewardAdListener())
        mRewardAd?.setShowDialogOnSkip(true)
        mRewardAd?.setUseRewardCountdown(true)
        mRewardAd?.setDownloadAppConfirmPolicy(2)
        mRewardAd?.load()
    }

    private fun rewardAdListener(): RewardVideoAd.RewardVideoAdListener{
        return object : RewardVideoAd.RewardVideoAdListener{

            override fun onAdShow() {
                UELogger.shownPlatform(tag, 4)
                mAdListener.onADShow()
            }

            override fun onAdClick() {
                mAdListener.onVideoBarClick()
            }

            override fun onAdClose(p0: Float) {
                mAdListener.onClosed()
            }

            override fun onAdFailed(p0: String?) {
                mEvent.onError(4,getErrorCode(YYError.RWD_BD_AD_FAILED),p0)
            }

            override fun onVideoDownloadSuccess() {
                mAdListener.onVideoCached()
            }

            override fun onVideoDownloadFailed() {
                // A caching failure goes straight to mAdListener.onError with code 4702 and no
                // platform number. onAdFailed differs: it reports 4701 through mEvent with the
                // number 4.
                mAdListener.onError(getErrorCode(YYError.RWD_BD_VIDEO_DOWNLOAD_FAILED),"视频物料缓存失败")
            }

            override fun playCompletion() {
                mAdListener.onADComplete()
            }

            override fun onAdSkip(p0: Float) {
                mAdListener.onSKipVideo()
            }

            override fun onAdLoaded() {
                mAdListener.onADLoaded()
            }

            override fun onRewardVerify(p0: Boolean) {
                // Only the verification flag is passed on; the other five reward arguments are
                // null.
                mAdListener.onReward(p0,null,null,null,null,null)
            }
        }
    }

    /**
     * Does nothing, and logs nothing, when loadAd was not called or the video is not ready yet.
     */
    override fun show() {
        if(mRewardAd != null && (mRewardAd?.isReady() == true)){
            mRewardAd?.show()
        }
    }
}
