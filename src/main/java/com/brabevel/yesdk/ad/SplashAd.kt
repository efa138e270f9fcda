/*
 * Shows a splash ad for one of several numbered ad platforms. The platform and placement id come
 * from a server, with the last answer cached in shared preferences. The caller must call
 * setSplashConfig before loadSplashAd. On a repeat launch, showAD starts the cached platform at
 * once and also asks the server for fresh settings in the background. On a first launch it waits
 * for the server's answer and then loads. Platform failures and network failures share one retry
 * counter. Each failure of the first kind asks the server again, naming the platform that failed.
 * ControllerHolder creates one controller per platform only when it is first used, and destroy
 * releases only the controllers that were created.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.view.ViewGroup
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.base.utils.EffectiveConfirm
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.bean.SplashAdMode
import com.brabevel.yesdk.comm.event.YYSplashProxy
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.listener.SplashListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils
import com.brabevel.yesdk.utils.isInitialized

/**
 * A single instance can be reused: each loadSplashAd call replaces the holder and resets the retry
 * count, while the context and configuration persist from setSplashConfig.
 */
class SplashAd {

    private val tag = "splashAds"
    private lateinit var mContext: Activity
    private lateinit var mAdConfig: AdPlacement
    private lateinit var mContainer: ViewGroup
    private lateinit var mSplashAdListener: SplashListener

    /**
     * This flag is the only record that setSplashConfig ran, so loadSplashAd checks it before
     * touching the lateinit fields.
     */
    private var isSetConfig = false
    /**
     * Null before the first loadSplashAd and after destroy. While it is null, every loadXSplash
     * helper skips loading quietly because each one goes through mHolder?.let.
     */
    private var mHolder: ControllerHolder? = null

    /**
     * 设置开屏广告配置
     * @param context 上下文Activity (必传)
     * @param config 广告配置 (必传)
     */
    fun setSplashConfig(context: Activity, config: AdPlacement): SplashAd {
        this.mContext = context
        this.mAdConfig = config
        this.isSetConfig = true
        return this
    }

    /**
     * 开屏广告
     * @param container 开屏广告容器(必传)
     * @param splashAdListener 开屏广告回调接口(必传)
     */
    fun loadSplashAd(container: ViewGroup, splashAdListener: SplashListener) {
        // The lateinit context and config read by showAD and getCheckSplash are only set by
        // setSplashConfig, so this check must pass first.
        EffectiveConfirm.confirm(isSetConfig, "UEAds  Please Invoke Method 'SetSplashConfig' First!!")
        this.mContainer = container
        this.mSplashAdListener = splashAdListener
        // A new holder means that controllers created by an earlier load are not reused by this
        // one.
        this.mHolder = ControllerHolder()
        // Resets the shared counter so that this load gets one retry again, as described for
        // retryFrequency.
        retryCount = 1
        showAD()
    }

    /**
     *  回收各平台开屏
     */
    fun destroy() {
        // Releases only the platform controllers this holder has created. Clearing mHolder
        // afterwards makes later loads and callbacks skip their platform work.
        mHolder?.destroy()
        this.mHolder = null
    }

    /**
     * GDT开屏点击下载前提示监听
     * @param downloadListener
     */
    @Deprecated("deprecated")
    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {
        // Reads mHolder with !!, so this must follow loadSplashAd. It only forwards the listener
        // to the G controller if that controller already exists.
        if (mHolder!!::mGSplash.isInitialized()) mHolder?.mGSplash?.setDownloadConfirmListener(downloadListener)
    }

    private fun showAD() {
        // A cached value of 0 means the server has not yet answered successfully with a known
        // platform. In that case nothing loads here, and refreshAdInfo loads once the answer
        // arrives.
        val mLastPlatform = UESpUtils.getInt(mContext, "splash_last_platform")
        if (mLastPlatform == 0) {
            UELogger.i("$tag No Caches Start request Ad")
        } else {
            // Each cached platform number reads its placement id from its own preference key.
            // Platforms 6, 10 and 11 share one key. The refreshAdInfo call after this branch runs
            // in every case, so the cache is updated for the next launch even while the cached ad
            // is showing.
            when (mLastPlatform) {
                1 -> {
                    val mPosId = UESpUtils.getString(mContext, "csj_splash_id")!!
                    loadCSplash(mPosId)
                }
                2 -> {
                    val mPosId = UESpUtils.getString(mContext, "gdt_splash_id")!!
                    loadGSplash(mPosId)
                }
                4 -> {
                    val mPosId = UESpUtils.getString(mContext, "baidu_splash_id")!!
                    loadBSplash(mPosId)
                }
                10 -> {
                    val mPosId = UESpUtils.getString(mContext, "yy_splash_id")!!
                    loadYStoreSplash(mPosId)
                }
                11 -> {
                    val mPosId = UESpUtils.getString(mContext, "yy_splash_id")!!
                    loadYAppStoreSplash(mPosId)
                }
                6 -> {
                    val mPosId = UESpUtils.getString(mContext, "yy_splash_id")!!
                    loadYSplash(mPosId)
                }
                9 -> {
                    val mPosId = UESpUtils.getString(mContext, "ks_splash_id")!!
                    loadKsSplash(mPosId)
                }
                else -> {
                    // A cached number outside the known set goes straight to the caller's
                    // listener. There is no retry.
                    mSplashAdListener.onError(
                        YYError.SP_UNKNOWN_PLATFORM.getErrorCode(),
                        "未知的广告平台-$mLastPlatform,可能是sdk版本过低或者其他情况,如有疑问,请联系Acme相关同学"
                    )
                    UELogger.e("$tag Somethings ERROR, Unknown Platform!! ")
                }
            }
        }
        //每次都向服务端刷新开屏配置
        refreshAdInfo()
    }

    /**
     * 刷新开屏广告配置
     * @param errorP 平台
     */
    private fun refreshAdInfo(errorP: Int = 0) {
        // The callback runs only when the server returns a non-null result. Failures are handled
        // inside getCheckSplash.
        getCheckSplash(errorP) { newPlatform, posId ->
            //正常更新开屏标识 || 缓存的平台加载错误则切换下一个平台进行加载
            val lastPlatform = UESpUtils.getInt(mContext, "splash_last_platform")
            // If a cached platform already loaded in showAD and this is not a retry, the new
            // answer only refreshes the cache. Example: cache 2 and errorP 0 means no load. After
            // platform 2 fails, errorP is 2, so the newly returned platform loads.
            if (lastPlatform == 0 || errorP != 0) {
                loadAD(newPlatform, posId)
            }
            // Stores the placement id under the key that showAD reads for the same platform
            // number. That keeps the two switch statements in step.
            when (newPlatform) {
                1 ->
                    UESpUtils.saveString(mContext,"csj_splash_id", posId)
                2 ->
                    UESpUtils.saveString(mContext,"gdt_splash_id", posId)
                4 ->
                    UESpUtils.saveString(mContext,"baidu_splash_id", posId)
                10 ->
                    UESpUtils.saveString(mContext,"yy_splash_id", posId)
                11 ->
                    UESpUtils.saveString(mContext,"yy_splash_id", posId)
                6 ->
                    UESpUtils.saveString(mContext,"yy_splash_id", posId)
                9 ->
                    UESpUtils.saveString(mContext,"ks_splash_id", posId)
                else -> {
                    UELogger.e("$tag Somethings ERROR, Unknown Platform-$newPlatform Do not save")
                    // Returns before splash_last_platform is saved, so an unknown platform never
                    // becomes the cached platform. loadAD has already reported it if it was loaded
                    // above.
                    return@getCheckSplash
                }
            }
            // Saved last, after the id. Example: platform 2 with posId "x" stores
            // gdt_splash_id="x" and then splash_last_platform=2, which the next showAD loads
            // directly.
            UESpUtils.saveInt(mContext, "splash_last_platform", newPlatform)
        }
    }

    /**
     *根据对应平转标识，请求首次不走缓存的广告
     * @param platform 平台标识
     * @param posId 广告id
     */
    private fun loadAD(platform: Int, posId: String) {
        // Uses the same platform-to-loader mapping as showAD, but with the id taken straight from
        // the server reply instead of the cache.
        when (platform) {
            1 -> loadCSplash(posId)
            2 -> loadGSplash(posId)
            4 -> loadBSplash(posId)
            10 -> loadYStoreSplash(posId)
            11 -> loadYAppStoreSplash(posId)
            6 -> loadYSplash(posId)
            9 -> loadKsSplash(posId)
            else -> {
                mSplashAdListener.onError(
                    YYError.SP_UNKNOWN_PLATFORM.getErrorCode(),
                    "未知的广告平台-$platform,可能是sdk版本过低或者其他情况,如有疑问,请联系Acme相关同学"
                )
                UELogger.e("$tag Somethings ERROR, Unknown Platform!! ")
            }
        }
    }

    /**
     * 加载C平台开屏
     * @param posId 开屏广告id
     */
    private fun loadCSplash(posId: String) {
        mHolder?.let {
            // The check decides whether this controller still needs setConfig. Reading it.mCSplash
            // then creates it through its lazy initializer, and later loads skip setConfig and
            // only call startLoad. The five helpers below follow the same pattern.
            if (!it::mCSplash.isInitialized()) it.mCSplash.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            // Each attempt receives a fresh bindEventListener object only when the controller is
            // first configured. Later loads on the same controller keep the first listener.
            it.mCSplash.startLoad(posId, mContainer)
        }
    }

    /**
     * 加载G平台开屏
     * @param posId 开屏广告id
     */
    private fun loadGSplash(posId: String) {
        mHolder?.let {
            if (!it::mGSplash.isInitialized()) it.mGSplash.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            it.mGSplash.startLoad(posId, mContainer)
        }
    }

    /**
     * 加载B平台开屏
     * @param posId 开屏广告id
     */
    private fun loadBSplash(posId: String) {
        mHolder?.let {
            if (!it::mBSplash.isInitialized()) it.mBSplash.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            it.mBSplash.startLoad(posId, mContainer)
        }
    }

    /**
     * 加载YY平台（聚合）开屏
     * @param posId 开屏广告id
     */
    private fun loadYSplash(posId: String) {
        mHolder?.let {
            if (!it::mYYSplash.isInitialized()) it.mYYSplash.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            it.mYYSplash.startLoad(posId, mContainer)
        }
    }

    /**
     * 加载K平台开屏
     * @param posId 开屏广告id
     */
    private fun loadKsSplash(posId: String) {
        mHolder?.let {
            if (!it::mKSSplash.isInitialized()) it.mKSSplash.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            it.mKSSplash.startLoad(posId, mContainer)
        }
    }

    /**
     * 加YY平台商店广告
     * @param posId 开屏广告id
     */
    private fun loadYStoreSplash(posId: String) {
        mHolder?.let {
            if (!it::mYYStoreSplash.isInitialized()) it.mYYStoreSplash.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            it.mYYStoreSplash.startLoad(posId, mContainer)
        }
    }

    /**
     * 加载YY平台应用商店广告
     * @param posId 开屏广告id
     */
    private fun loadYAppStoreSplash(posId: String) {
        mHolder?.let {
            if (!it::mYYAppStore.isInitialized()) it.mYYAppStore.setConfig(
                mContext,
                mAdConfig,
                mSplashAdListener,
                bindEventListener()
            )
            it.mYYAppStore.startLoad(posId, mContainer)
        }
    }

    /**
     * Platform errors and network errors share one counter. Starting at 1 with a limit of 2, the
     * first failure retries and sets the count to 2. The next failure goes to the listener. Each
     * loadSplashAd starts the count again.
     */
    private var retryFrequency = 2    //最大尝试次数
    private var retryCount = 1    //重试次数
    /**
     * Builds the internal error hook given to each controller. Platform load errors come back here
     * rather than going straight to the caller.
     */
    private fun bindEventListener(): YYSplashProxy.UEInternalEventListener {
        return object : YYSplashProxy.UEInternalEventListener {
            override fun onError(
                errorP: Int,
                code: Int?,
                msg: String?
            ) {
                UELogger.platformErrorMsg(tag, errorP, code, msg)
                // The first platform error asks the server for a replacement, passing the failing
                // platform number. Any error after the count has reached retryFrequency is passed
                // to the caller.
                if (retryCount < retryFrequency) {
                    UELogger.i("$tag retrying, $retryCount")
                    refreshAdInfo(errorP)
                    retryCount ++
                } else {
                    mSplashAdListener.onError(code, msg)
                }
            }
        }
    }

    /**
     * 请求获取开屏广告平台
     * @param lastPlatform 平台标识,如果有值,则为请求失败后的重试请求
     * @param block 回调平台和对应广告位
     */
    private fun getCheckSplash(lastPlatform: Int = 0, block: (platform: Int, posId: String) -> Unit) {
        // adID becomes the ad_id request parameter. The confirm call guards against an empty
        // placement id before any request is built.
        val mTempUUID = mAdConfig.adID
        EffectiveConfirm.confirm(mTempUUID, "开屏广告位id为空，请先填写广告位ID!!")
        val callback = object : UEHttpCallback<SplashAdMode>() {
            override fun success(result: SplashAdMode?) {
                // A null result is treated as a no-data error, not a retry, so it does not use the
                // retry counter.
                if (result != null) {
                    UELogger.i("$tag request succeed,Next ${result.platform}")
                    block(result.platform, result.ad_id)
                } else {
                    val mErrorCode = YYError.NO_DATA.getErrorInfo()
                    UELogger.w("$tag AdPlacement Exception: ${mErrorCode.code} msg:${mErrorCode.msg}")
                    val mlp = UESpUtils.getInt(mContext, "splash_last_platform")
                    // Errors are reported only when no cached platform is showing or when this
                    // request is a retry. Otherwise the cached ad that showAD started is still
                    // loading, and only the cache refresh has failed.
                    if (mlp == 0 || lastPlatform != 0) mSplashAdListener.onError(
                        mErrorCode.code,
                        mErrorCode.msg
                    )
                }
            }

            override fun error(
                errType: Int,
                errCode: Int,
                errMsg: String?
            ) {
                // Server-reported errors are not retried and go to the same reporting gate as the
                // no-data case. Every other error type uses the shared retry counter.
                if (errType == YYBaseBean.SERVER_ERROR) {
                    UELogger.w("$tag AdPlacement Exception: $errCode msg:$errMsg")
                    val mlp = UESpUtils.getInt(mContext, "splash_last_platform")
                    if (mlp == 0 || lastPlatform != 0) mSplashAdListener.onError(
                        errCode,
                        errMsg
                    )
                } else {
                    UELogger.e("$tag request failed! See: code: $errCode msg:$errMsg")
                    // The retry passes the same lastPlatform on, so a retried network failure
                    // keeps the failing platform in its request.
                    if (retryCount < retryFrequency) {
                        UELogger.w("Exception: $errCode, retrying, Count-$retryCount")
                        refreshAdInfo(lastPlatform)
                        retryCount ++
                    } else {
                        val mlp = UESpUtils.getInt(mContext, "splash_last_platform")
                        // When retries are used up, the same gate applies: a failed refresh behind
                        // an already-loading cached ad stays silent.
                        if (mlp == 0 || lastPlatform != 0) mSplashAdListener.onError(errCode, errMsg)
                    }
                }
            }
        }
        val map = HashMap<String, String>()
        // ye_id is read with !!, so it must already be stored in preferences before any splash
        // request.
        map["app_id"] = UESpUtils.getString(mContext, "ye_id")!!
        map["ad_id"] = mTempUUID
        map["app_type"] = "Android"
        map["ad_type"] = "1"
        //重试请求时带上出错的平台
        if (lastPlatform != 0) {
            // Sent only on retries, so the server can pick a platform other than the one that just
            // failed.
            map["last_platform"] = lastPlatform.toString()
        }
        map["package_name"] = YYAppUtils.getPackageName(mContext)
        map["speplat"] = "ksqw"
        map["sv"] = "6"
        // The request always posts the fixed values shown above together with the app, placement
        // and package identifiers. The result is parsed as SplashAdMode and delivered to the
        // callback built above.
        UEOkhttpUtils.post(URL.getAPI("ad/api/opening")).setParams(map).request(callback)
    }

    /**
     * 处理控制器对象
     */
    private class ControllerHolder {
        /**
         * Each controller is created on first access. Because of that, the isInitialized checks in
         * SplashAd and in destroy show which platforms this holder has actually used.
         */
        val mCSplash: YYSplashProxy by lazy { mCSplashInit() }
        val mGSplash: YYSplashProxy by lazy { mGSplashInit() }
        val mBSplash: YYSplashProxy by lazy { mBSplashInit() }
        val mYYSplash: YYSplashProxy by lazy { mYYSplashInit() }
        val mKSSplash: YYSplashProxy by lazy { mKSSplashInit() }
        val mYYStoreSplash: YYSplashProxy by lazy { mYYStoreSplashInit() }
        val mYYAppStore: YYSplashProxy by lazy { mYYAppStoreInit() }

        /**
         * Checks each controller before destroying it, so platforms that were never used are not
         * created just to be torn down.
         */
        fun destroy() {
            if (this::mYYAppStore.isInitialized()) {
                mYYAppStore.destroy()
                UELogger.i("Module YYAppStore-splashAd destroyed")
            }
            if (this::mCSplash.isInitialized()) {
                mCSplash.destroy()
                UELogger.i("Module C-splashAd destroyed")
            }
            if (this::mGSplash.isInitialized()) {
                mGSplash.destroy()
                UELogger.i("Module G-splashAd destroyed")
            }
            if (this::mBSplash.isInitialized()) {
                mBSplash.destroy()
                UELogger.i("Module B-splashAd destroyed")
            }
            if (this::mYYSplash.isInitialized()) {
                mYYSplash.destroy()
                UELogger.i("Module YY-splashAd destroyed")
            }
            if (this::mKSSplash.isInitialized()) {
                mKSSplash.destroy()
                UELogger.i("Module Ks-splashAd destroyed")
            }
            if (this::mYYStoreSplash.isInitialized()) {
                mYYStoreSplash.destroy()
                UELogger.i("Module YY_Store-splashAd destroyed")
            }
        }
    }
}
