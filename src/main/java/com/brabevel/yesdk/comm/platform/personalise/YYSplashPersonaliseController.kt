package com.brabevel.yesdk.comm.platform.personalise

import android.content.Context
import android.view.ViewGroup
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.PersonaliseAdMode
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.comm.core.view.YYSplashView
import com.brabevel.yesdk.comm.event.YYSplashProxy
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.utils.MyCountDownTimer
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

/**
 * Splash of the store-alliance (10) and personalised (11) ads: one signed request per startLoad,
 * shown in the SDK's own splash view. Show and click reports and the click actions follow the
 * banner controller.
 */
class YYSplashPersonaliseController(private val platform: Int) : YYSplashProxy() {
    private var isClicked = false
    private var mCookie = ""
    private var adData: PersonaliseAdMode? = null
    private var timer: MyCountDownTimer? = null

    override fun startLoad(id: String?, container: ViewGroup) {
        if (id.isNullOrBlank()) {
            UELogger.e("$tag Something happened ,THE ad id is null")
            val ye = getErrorInfo(YYError.NO_DATA)
            mEvent.onError(platform, ye.code, ye.msg)
            return
        }
        val splashView = YYSplashView(context, mPlacement, bindEventResult())
        val callback = object : UEHttpCallback<PersonaliseAdMode?>() {
            override fun onReceiveCookie(cookie: String?) {
                mCookie = cookie ?: ""
            }

            override fun success(result: PersonaliseAdMode?) {
                if (result != null) {
                    adData = result
                    // Jump type 3: the view only reports the click; the action is taken here.
                    splashView.loadResource(result.ad_file, null, 3)
                    container.removeAllViews()
                    container.addView(splashView)
                } else {
                    val ye = getErrorInfo(YYError.NO_DATA)
                    mEvent.onError(platform, ye.code, ye.msg)
                }
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                mEvent.onError(platform, errCode, errMsg)
            }
        }
        val ctx: Context = context
        val map = HashMap<String, String>()
        UERepository.ParameterUtils.spliceCommonParams(UESpUtils.getString(ctx, "ye_id")!!, map)
        UERepository.ParameterUtils.spliceOAID(ctx, map)
        UERepository.ParameterUtils.hasDeviceIdentifier(ctx, map)
        UERepository.ParameterUtils.spliceDeviceInfo(ctx, map)
        map["ad_id"] = id
        map["ad_type"] = "1"
        map["package_name"] = YYAppUtils.getPackageName(ctx)
        map["sign"] = UERepository.ParameterUtils.createSignValue(map)
        val path = if (platform == Constants.STORE_ALLIANCE) URL.STORE_ALLIANCE else URL.DOWNLOAD_AD
        UEOkhttpUtils.post(URL.getAPI(path)).setParams(map).request(callback)
    }

    private fun bindEventResult(): YYCoreEvent.SplashResult {
        return object : YYCoreEvent.SplashResult {
            override fun onLoadError(errorCode: Int?, msg: String?) {
                mEvent.onError(platform, errorCode, msg)
            }

            override fun onCancel() {
                mAdListener.onAdCanceled()
            }

            override fun onShow(position: String, size: String) {
                mAdListener.onAdShow()
                UELogger.shownPlatform(tag, platform)
                adData?.tag?.apply {
                    timer = MyCountDownTimer(1000) {
                        UERepository.reportData(context, mPlacement.adID, this, position, size, Constants.EVENT_SHOW)
                    }
                }
            }

            override fun onClick(position: String, size: String) {
                mAdListener.onAdClicked()
                adData?.apply {
                    if (!isClicked) {
                        UERepository.reportData(context, mPlacement.adID, tag, position, size, Constants.EVENT_CLICK)
                    }
                    when (customadtype) {
                        PersonaliseAdMode.DOWNLOAD_APP -> downloadApp(this)
                        PersonaliseAdMode.WAKEUP_APP -> wakeupApp(isClicked, ad_link, link_id.toString(), pkgName)
                        PersonaliseAdMode.OPEN_WEBSITE -> openWebsite(isClicked, jumpWay, pkgName, ad_link, link_id.toString(), mCookie)
                    }
                    isClicked = true
                }
            }

            override fun detachedFromWindow() {
                timer?.cancel()
            }
        }
    }

    override fun destroy() {
        timer?.cancel()
    }
}
