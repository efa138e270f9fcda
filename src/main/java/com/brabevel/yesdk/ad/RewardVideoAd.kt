/*
 * Loads and shows a rewarded video ad. It asks the ad server which ad platform and unit ID to use,
 * then hands that ID to the proxy for that platform. setRewardConfig must run before
 * loadRewardVideo, and show and destroy act on the ControllerHolder that the latest load created.
 * Shared preferences keep the last platform, its unit ID and the last orientation, so a later load
 * can start the cached platform at once while the server answer only refreshes the cache. A
 * platform error or a failed request triggers one more server request, and once that retry is used
 * up, errors go to the RewardListener.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.content.Context
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.base.utils.EffectiveConfirm
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.bean.RewardMode
import com.brabevel.yesdk.comm.event.YYRewardVideoProxy
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.bd.BDRewardVideoController
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.listener.RewardListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils
import com.brabevel.yesdk.utils.isInitialized

class RewardVideoAd {
    private val tag = "rewardVideoAds"
    private lateinit var mListener: RewardListener
    private lateinit var mContext: Activity
    private lateinit var mAdPlacement: AdPlacement
    /**
     * Holds the per-platform proxies for the current load. Each loadRewardVideo replaces it and
     * destroy clears it, so show does nothing before a load or after destroy.
     */
    private var mHolder: ControllerHolder? = null

    /**
     * Retries used by the current load, reset in loadRewardVideo. Platform-error retries and
     * network-error retries both add to this count.
     */
    private var retryCount = 0
    /**
     * Upper bound on retries per load. With 1, the first failure triggers a new server request and
     * the second failure is reported.
     */
    private var retryFrequency = 1

    private var isSetConfig = false

    /**
     * Must be called before loadRewardVideo, which checks isSetConfig through EffectiveConfirm. It
     * returns this so calls can be chained.
     */
    fun setRewardConfig(context: Activity, adPlacement: AdPlacement): RewardVideoAd {
        this.mContext = context
        this.mAdPlacement = adPlacement
        isSetConfig = true
        return this
    }

    fun loadRewardVideo(listener: RewardListener) {
        EffectiveConfirm.confirm(isSetConfig, "UEAds  Please Call the Method 'setRewardConfig' First!! ")
        this.mListener = listener
        val orientation = mAdPlacement.orientation
        val lastOrientation = UESpUtils.getInt(mContext, "rewardVideo_last_orientation")
        // Orientation changed since the last request: drop the cached platform
        if (lastOrientation == 1 && orientation == 2) {
            // For example, a last request in orientation 1 followed by one in 2 sets the cached
            // platform to 0. showRewardAd then skips the cache and waits for the server answer.
            UESpUtils.saveInt(mContext, "rewardVideo_last_platform", 0)
        } else if (lastOrientation == 2 && orientation == 1) {
            UESpUtils.saveInt(mContext, "rewardVideo_last_platform", 0)
        }
        // Only orientations 1 and 2 are stored; any other value leaves the saved orientation
        // unchanged.
        when (orientation) {
            1 -> {
                UESpUtils.saveInt(mContext, "rewardVideo_last_orientation", 1)
            }
            2 -> {
                UESpUtils.saveInt(mContext, "rewardVideo_last_orientation", 2)
            }
        }
        // A new holder means every platform proxy is created and configured afresh for this load.
        mHolder = ControllerHolder()
        retryCount = 0
        showRewardAd()
    }

    fun show() {
        // Shows whichever proxies this load created.
        mHolder?.show()
    }

    fun destroy() {
        mHolder?.destroy()
        mHolder = null
    }

    @Deprecated("")
    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {
        // Requires loadRewardVideo to have run and destroy not to have been called, since mHolder
        // is forced non-null. The listener reaches the platform 2 proxy only if that proxy already
        // exists.
        if ((mHolder!!)::mTXReward.isInitialized) {
            mHolder?.mTXReward?.setDownloadConfirmListener(downloadListener)
        }
    }

    /**
     * Starts the cached platform right away with its stored unit ID, then always asks the server.
     * refreshAd loads only when this step started nothing, so otherwise the server answer just
     * updates the cache for the next load.
     */
    private fun showRewardAd() {
        val lastPlatform = UESpUtils.getInt(mContext, "rewardVideo_last_platform")
        if (lastPlatform != 0) {
            when (lastPlatform) {
                1 -> {
                    val lastId = UESpUtils.getString(mContext, "csj_rewardVideo_id")
                    loadTT(lastId!!)
                }
                2 -> {
                    val lastId = UESpUtils.getString(mContext, "gdt_rewardVideo_id")
                    loadTX(lastId!!)
                }
                4 -> {
                    val lastId = UESpUtils.getString(mContext, "baidu_rewardVideo_id")
                    loadBD(lastId!!)
                }
                9 -> {
                    val lastId = UESpUtils.getString(mContext, "ks_rewardVideo_id")
                    loadKS(lastId!!)
                }
                else -> {
                    // A cached value outside 1, 2, 4 and 9 is reported here. refreshAd still runs
                    // below, but because the cached value is non-zero it will not load; it only
                    // overwrites the cache when the server names a known platform.
                    mListener.onError(
                        getErrorCode(YYError.RWD_UNKNOWN_PLATFORM),
                        "未知的广告平台-$lastPlatform,可能是sdk版本过低或者其他情况,如有疑问,请联系星河相关同学"
                    )
                    UELogger.e("$tag Somethings ERROR, Unknown Platform!!")
                }
            }
        } else {
            UELogger.i("$tag No Caches Start request Ad")
        }
        refreshAd()
    }

    /**
     * errorPlatform is 0 for the first request and holds the failing platform's number on a retry,
     * which makes the callback load the new answer at once.
     */
    private fun refreshAd(errorPlatform: Int = 0) {
        fetchPlatform(errorPlatform) { platform, adStrID ->
            val lastPlatform = UESpUtils.getInt(mContext, "rewardVideo_last_platform")
            // Load right away only when no cached platform was used or after a platform error
            if (lastPlatform == 0 || errorPlatform != 0) {
                loadAD(platform, adStrID)
            }
            // Saved even when nothing is loaded now, so the next loadRewardVideo starts from this
            // answer. An unknown platform is not stored, and the earlier one stays.
            when (platform) {
                1 -> UESpUtils.saveString(mContext, "csj_rewardVideo_id", adStrID)
                2 -> UESpUtils.saveString(mContext, "gdt_rewardVideo_id", adStrID)
                4 -> UESpUtils.saveString(mContext, "baidu_rewardVideo_id", adStrID)
                9 -> UESpUtils.saveString(mContext, "ks_rewardVideo_id", adStrID)
                else -> {
                    UELogger.e("$tag Somethings ERROR, Unknown Platform!! Do not save")
                    return@fetchPlatform
                }
            }
            // Reached only for platforms 1, 2, 4 and 9.
            UESpUtils.saveInt(mContext, "rewardVideo_last_platform", platform)
        }
    }

    /**
     * Routes a server answer to the load method for its platform number.
     */
    private fun loadAD(platform: Int, adStrID: String) {
        when (platform) {
            1 -> loadTT(adStrID)
            2 -> loadTX(adStrID)
            4 -> loadBD(adStrID)
            9 -> loadKS(adStrID)
            else -> {
                mListener.onError(
                    getErrorCode(YYError.RWD_UNKNOWN_PLATFORM),
                    "未知的广告平台-$platform,可能是sdk版本过低或者其他情况,如有疑问,请联系星河相关同学"
                )
                UELogger.e("$tag Somethings ERROR, Unknown Platform!!")
            }
        }
    }

    private fun bindEventListener(): YYRewardVideoProxy.UEInternalEventListener {
        return object : YYRewardVideoProxy.UEInternalEventListener {
            override fun onError(platform: Int, code: Int?, msg: String?) {
                UELogger.platformErrorMsg(tag, platform, code, msg)
                // retryCount is reset by each loadRewardVideo, so each load retries at most
                // retryFrequency times.
                if (retryCount < retryFrequency) {
                    UELogger.i("$tag retrying, $retryCount")
                    // Passing the failing platform makes the request carry last_platform. It also
                    // makes refreshAd load the answer even though a platform is cached.
                    refreshAd(platform)
                    retryCount++
                } else {
                    mListener.onError(code, msg)
                }
            }
        }
    }

    /**
     * Sends one request to the incentive video endpoint and calls block with the chosen platform
     * and unit ID on success. Failures are either retried through refreshAd or reported, depending
     * on the error kind and whether a cached ad is in play.
     */
    private fun fetchPlatform(
        errorPlatform: Int = 0,
        block: (
        platform: Int,
        adStrID: String
    ) -> Unit
    ) {
        // adID must not be blank, and EffectiveConfirm checks this before any request is sent.
        EffectiveConfirm.confirm(mAdPlacement.adID, "广告位ID不能为空或空格，请检查")
        val context: Context = mContext
        val adID = mAdPlacement.adID
        val callback = object : UEHttpCallback<RewardMode>() {
            override fun success(data: RewardMode?) {
                if (data != null) {
                    UELogger.i("$tag request succeed,Next ${data.platform}")

                    // With ad_id "A" and unit_id "U" the proxy receives "A,U"; without unit_id it
                    // receives "A" alone.
                    val nextId: String = if (data.unit_id != null) {
                        data.ad_id + "," + data.unit_id
                    } else {
                        data.ad_id
                    }

                    block(data.platform, nextId)
                } else {
                    val errorInfo = getErrorInfo(YYError.NO_DATA)
                    UELogger.w("$tag AdPlacement Exception: ${errorInfo.code} msg:${errorInfo.msg}")
                    val lastPlatform =
                        UESpUtils.getInt(mContext, "rewardVideo_last_platform")
                    // Reports only when no ad was started from the cache, or on a retry. A failed
                    // background refresh therefore stays silent while the cached ad proceeds.
                    if (lastPlatform == 0 || errorPlatform != 0) {
                        mListener.onError(errorInfo.code, errorInfo.msg)
                    }
                }
            }

            override fun error(code: Int, errMsgCode: Int, errMsg: String?) {
                // Server-side errors are reported without retry; other failures retry while
                // retries remain.
                if (code == YYBaseBean.SERVER_ERROR) {
                    UELogger.w("$tag AdPlacement Exception: $errMsgCode msg:$errMsg")
                    val lastPlatform =
                        UESpUtils.getInt(mContext, "rewardVideo_last_platform")
                    if (lastPlatform == 0 || errorPlatform != 0) {
                        mListener.onError(errMsgCode, errMsg)
                    }
                } else {
                    UELogger.e("$tag request failed!! See code: $errMsgCode msg:$errMsg")
                    if (retryCount < retryFrequency) {
                        UELogger.w("Server Exception: $errMsgCode Start retrying, Count-$retryCount")
                        // Keeps the same errorPlatform, so a retry after a platform error still
                        // sends last_platform.
                        refreshAd(errorPlatform)
                        retryCount++
                    } else {
                        val lastPlatform =
                            UESpUtils.getInt(mContext, "rewardVideo_last_platform")
                        if (lastPlatform == 0 || errorPlatform != 0) {
                            mListener.onError(errMsgCode, errMsg)
                        }
                    }
                }

            }
        }
        val body = HashMap<String, String>()
        // The app ID must already be saved under ye_id, since the value is forced non-null.
        body["app_id"] = UESpUtils.getString(context, "ye_id")!!
        body["ad_id"] = adID
        body["app_type"] = "Android"
        body["ad_type"] = "7"
        // last_platform is sent only on retries after a platform error.
        if (errorPlatform != 0) {
            body["last_platform"] = errorPlatform.toString()
        }
        body["package_name"] = YYAppUtils.getPackageName(context)
        body["speplat"] = "ksqw"
        body["sv"] = "6"
        UEOkhttpUtils.post(URL.getAPI("ad/api/incentive_video")).setParams(body)
            .request(callback)
    }

    /**
     * Holds lazily created proxies, one each for platforms 1, 2, 4 and 9. A proxy exists only once
     * a load for that platform touches it.
     */
    private class ControllerHolder {
        val mTTReward by lazy { YYRewardVideoProxy(1) }

        val mTXReward by lazy { YYRewardVideoProxy(2) }

        /**
         * Platform 4 uses BDRewardVideoController, held as a YYRewardVideoProxy.
         */
        val mBDReward: YYRewardVideoProxy by lazy { BDRewardVideoController() }

        val mKSReward by lazy { YYRewardVideoProxy(9) }


        fun show() {
            // Calls show on every proxy already created. If a cached platform and a retry platform
            // both loaded during this load, each of them is asked to show.
            if (this::mTTReward.isInitialized)
                mTTReward.show()
            if (this::mTXReward.isInitialized)
                mTXReward.show()
            if (this::mBDReward.isInitialized)
                mBDReward.show()
            if (this::mKSReward.isInitialized)
                mKSReward.show()
        }

        fun destroy() {
        }
    }

    /**
     * Runs inside the holder, so mContext, mAdPlacement and mListener come from the outer
     * RewardVideoAd. setConfig runs only while the proxy is not yet created, so once per holder,
     * and every call then loads the given ID.
     */
    private fun loadTT(adStrID: String) {
        // Does nothing when destroy has cleared the holder, for example when a server answer
        // arrives after destroy.
        mHolder?.apply {
            if (!this::mTTReward.isInitialized) {
                mTTReward.setConfig(mContext, mAdPlacement, mListener, bindEventListener())
            }
            mTTReward.loadAd(adStrID)
        }
    }


    /**
     * Same steps as loadTT, for the platform 2 proxy.
     */
    private fun loadTX(adStrID: String) {
        mHolder?.apply {
            if (!this::mTXReward.isInitialized) {
                mTXReward.setConfig(mContext, mAdPlacement, mListener, bindEventListener())
            }
            mTXReward.loadAd(adStrID)
        }
    }

    /**
     * Same steps for platform 4, whose proxy is BDRewardVideoController.
     */
    private fun loadBD(adStrID: String) {
        mHolder?.apply {
            if (!this::mBDReward.isInitialized) {
                mBDReward.setConfig(mContext, mAdPlacement, mListener, bindEventListener())
            }
            mBDReward.loadAd(adStrID)
        }
    }


    /**
     * Same steps for the platform 9 proxy.
     */
    private fun loadKS(adStrID: String) {
        mHolder?.apply {
            if (!this::mKSReward.isInitialized) {
                mKSReward.setConfig(mContext, mAdPlacement, mListener, bindEventListener())
            }
            mKSReward.loadAd(adStrID)
        }
    }
}
