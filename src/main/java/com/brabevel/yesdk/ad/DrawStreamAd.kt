/*
 * Loads a draw-stream ad by first playing the platform and placement id cached in shared
 * preferences from the previous call, while asking the server which platform to use next and
 * caching that answer. setDrawStreamConfig must run before loadDrawStreamAd, which creates a fresh
 * ControllerHolder, resets the retry counter and starts showDrawStreamAd. The server result is
 * loaded at once only when nothing was cached or when a platform or request has failed; otherwise
 * it is just saved for the next load. Failures from the request or from a proxy's event listener
 * go back into refreshAd with the failed platform code, sharing one retry budget.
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
import com.brabevel.yesdk.comm.bean.DrawStreamMode
import com.brabevel.yesdk.comm.event.YYDrawStreamProxy
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.listener.StreamAdListener
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils
import com.brabevel.yesdk.utils.isInitialized

class DrawStreamAd {


    /**
     * Replaced on every loadDrawStreamAd, so each load gets new platform proxies; while it is
     * still null, loadTT and loadKS do nothing.
     */
    private var mHolder: ControllerHolder? = null

    // Platform proxies are created lazily; isInitialized() checks the lazy delegate
    private class ControllerHolder {
        val mTTDrawStream: YYDrawStreamProxy by lazy {
            YYDrawStreamProxy(PlatformTT())
        }
        val mKSDrawStream: YYDrawStreamProxy by lazy {
            YYDrawStreamProxy(PlatformKS())
        }

    }

    private val tag = "draw native streamAds"
    /**
     * Shared by request failures and platform load failures, and reset by each loadDrawStreamAd, so
     * at most retryFrequency (2) retries happen across both together per load.
     */
    private var retryCount = 0
    private var retryFrequency = 2

    private var isSetConfig = false
    private lateinit var mContext: Activity
    private lateinit var mConfig: AdPlacement
    private lateinit var mAdListener: StreamAdListener


    /**
     * Returns this so loadDrawStreamAd can be chained onto it.
     */
    fun setDrawStreamConfig(context: Activity, config: AdPlacement): DrawStreamAd {
        mContext = context
        mConfig = config
        isSetConfig = true
        return this
    }


    fun loadDrawStreamAd(listener: StreamAdListener) {
        // mContext, mConfig and mAdListener are lateinit, so everything below needs this config to
        // have been set first.
        EffectiveConfirm.confirm(isSetConfig, "UEAds  Please invoke the Method 'setDrawStreamConfig' First!! ")
        mAdListener = listener
        mHolder = ControllerHolder()
        retryCount = 0
        showDrawStreamAd()

    }


    private fun showDrawStreamAd() {
        // Platform codes used here: 0 means nothing cached, 1 maps to the TT proxy and the csj
        // key, and 9 maps to the KS proxy and the ks key. A blank cached id skips the cached load
        // without reporting any error.
        val lastPlatform = UESpUtils.getInt(mContext, "draw_stream_last_platform")
        when (lastPlatform) {
            0 -> {
                UELogger.i("$tag No Caches, Start request Ad")
            }
            1 -> {
                val cacheCode = UESpUtils.getString(mContext, "csj_draw_stream_id")
                if (!cacheCode.isNullOrBlank()) {
                    loadTT(cacheCode)
                }
            }
            9 -> {
                val cacheCode = UESpUtils.getString(mContext, "ks_draw_stream_id")
                if (!cacheCode.isNullOrBlank()) {
                    loadKS(cacheCode)
                }
            }
            else -> {
                // An unknown stored code is reported to the listener, but refreshAd still runs
                // below, so a valid server answer overwrites the stored code for the next load.
                mAdListener.onError(
                    YYError.D_STM_UNKNOWN_PLATFORM.getErrorCode(),
                    "未知的广告平台-$lastPlatform,可能是sdk版本过低或者其他情况,如有疑问,请联系Acme相关同学"
                )
                UELogger.e("$tag Somethings ERROR, Unknown Platform!!")
            }
        }

        // Runs after every case. Example: stored code 1 with id "a" plays TT "a"; the server then
        // returns platform 9 with id "b". The stored code is not 0 and errorP is 0, so nothing
        // more is loaded and 9/"b" are saved for the next call.
        refreshAd()
    }

    /**
     * errorP is the platform code that just failed, or 0 for the first request of a load.
     */
    private fun refreshAd(errorP: Int = 0) {
        checkPlatform(errorP) { p, aid ->
            // 直接更新（出错）或者没有缓存
            if (UESpUtils.getInt(mContext, "draw_stream_last_platform") == 0 || errorP != 0) {
                loadAD(p, aid)
            }
            // Saved even for unknown codes, which showDrawStreamAd will then report on the next
            // load.
            UESpUtils.saveInt(mContext, "draw_stream_last_platform", p)
            // 保存广告位id
            when (p) {
                1 -> UESpUtils.saveString(mContext, "csj_draw_stream_id", aid)
                9 -> UESpUtils.saveString(mContext, "ks_draw_stream_id", aid)
                else -> {
                    UELogger.e("$tag Somethings ERROR,Unknown Platform!! Cannot save")
                }
            }
        }

    }


    private fun loadAD(platform: Int, id: String) {
        when (platform) {
            1 -> loadTT(id)
            9 -> loadKS(id)
            else -> {
                mAdListener.onError(
                    YYError.D_STM_UNKNOWN_PLATFORM.getErrorCode(),
                    "未知的广告平台-$platform,可能是sdk版本过低或者其他情况,如有疑问,请联系Acme相关同学"
                )
                UELogger.e("$tag Somethings ERROR, Unknown Platform!!")
            }
        }

    }


    private fun checkPlatform(errorP: Int = 0, block: (p: Int, id: String) -> Unit) {
        // The placement id must be non-empty before any request is built.
        EffectiveConfirm.confirm(mConfig.adID, "广告位id不能为空")
        val context: Context = mContext
        val adID = mConfig.adID
        val callback = object : UEHttpCallback<DrawStreamMode>() {

            override fun success(result: DrawStreamMode?) {
                if (result != null) {
                    UELogger.i("$tag request succeed,Next ${result.platform}")
                    block(result.platform, result.ad_id)
                } else {
                    val errorInfo = YYError.NO_DATA.getErrorInfo()
                    UELogger.w("$tag AdPlacement Exception: ${errorInfo.code} msg:${errorInfo.msg}")
                    // Errors reach the listener only when the stored code is 0 or this is a
                    // failure refresh; otherwise the failure is only logged.
                    if (
                        UESpUtils.getInt(mContext, "draw_stream_last_platform") == 0
                        || errorP != 0
                    )
                        mAdListener.onError(errorInfo.code, errorInfo.msg)
                }
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                // Server-side errors are reported without retrying; every other error type retries
                // while the budget lasts.
                if (errType == YYBaseBean.SERVER_ERROR) {
                    UELogger.w("$tag AdPlacement Exception: $errCode msg:$errMsg")
                    if (
                        UESpUtils.getInt(mContext, "draw_stream_last_platform") == 0
                        || errorP != 0
                    )
                        mAdListener.onError(errCode, errMsg)

                } else {
                    UELogger.e("$tag request failed!! See code: $errCode msg:$errMsg")
                    if (retryCount < retryFrequency) {
                        // 更新广告位 错误p标记
                        UELogger.w("Server Exception: $errCode, " +
                                "retrying Count-${retryCount}")
                        // Retries with the same errorP, so the repeated request carries the same
                        // last_platform value.
                        refreshAd(errorP)
                        retryCount++
                    } else {
                        if (
                            UESpUtils.getInt(mContext, "draw_stream_last_platform") == 0
                            || errorP != 0
                        )
                            mAdListener.onError(errCode, errMsg)

                    }

                }
            }
        }
        val map: MutableMap<String, String> = HashMap()
        // The !! requires "ye_id" to be stored beforehand; a null value throws
        // NullPointerException before the request is sent.
        map["app_id"] = UESpUtils.getString(context, "ye_id")!!
        map["ad_id"] = adID
        map["app_type"] = "Android"
        map["ad_type"] = "6"
        // Only failure refreshes send last_platform, carrying the code of the platform that
        // failed.
        if (errorP != 0) {
            map["last_platform"] = errorP.toString()
        }
        map["package_name"] = YYAppUtils.getPackageName(context)
        map["speplat"] = "ksqw"
        map["sv"] = "6"
        UEOkhttpUtils.post(URL.getAPI("ad/api/draw_info_stream")).setParams(map).request(callback)
    }


    private fun loadTT(id: String) {
        mHolder?.let {
            // Because the holder is recreated on each load, setConfig runs when this proxy is
            // first used within that load, and later loads in the same load reuse its config.
            if (!it::mTTDrawStream.isInitialized()) {
                it.mTTDrawStream.setConfig(mContext, mConfig, mAdListener, bindEventListener())
            }
            it.mTTDrawStream.load(id)
        }
    }

    private fun loadKS(id: String) {
        mHolder?.let {
            if (!it::mKSDrawStream.isInitialized()) {
                it.mKSDrawStream.setConfig(mContext, mConfig, mAdListener, bindEventListener())
            }
            it.mKSDrawStream.load(id)
        }
    }

    /**
     * Each proxy gets its own listener, but all of them share retryCount with request failures.
     * Example: TT fails with errorP 1 while retryCount is 0; refreshAd(1) posts last_platform "1",
     * and since errorP is non-zero whatever the server returns is loaded right away, say KS with
     * id "b". Once the retries are used up, the platform error goes straight to mAdListener.
     */
    private fun bindEventListener(): YYDrawStreamProxy.UEEventListener {
        return object : YYDrawStreamProxy.UEEventListener {
            override fun onError(errorP: Int, code: Int?, msg: String?) {
                UELogger.platformErrorMsg(tag, errorP, code, msg)
                if (retryCount < retryFrequency) {
                    UELogger.i("$tag retrying, $retryCount")
                    refreshAd(errorP)
                    retryCount++
                } else
                    mAdListener.onError(code, msg)
            }
        }

    }

}
