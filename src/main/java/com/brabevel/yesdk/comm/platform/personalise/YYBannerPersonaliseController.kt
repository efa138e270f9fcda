/*
 * Loads and runs a custom banner ad. startLoad builds a YYBannerView sized from the placement and
 * wired to bindEventResult's callbacks, then getBannerAdInfo posts a signed request to
 * ad/apicustom/ad. A non-null reply gives its ad_file to the view and is kept in adData, which the
 * show and click callbacks later read for the tag to report and the click action to run. The
 * reply's cookie is kept in mCookie for openWebsite, and request or view failures go to mEvent
 * with 11 as the first argument.
 */
package com.brabevel.yesdk.comm.platform.personalise

import android.content.Context
import android.view.View
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.PersonaliseAdMode
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.comm.core.view.YYBannerView
import com.brabevel.yesdk.comm.event.YYBannerProxy
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.ErrorInfo
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.utils.MyCountDownTimer
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

class YYBannerPersonaliseController : YYBannerProxy() {
    /**
     * Becomes true after the first click that finds adData; later clicks are not reported again.
     */
    private var isClicked = false
    private var mCookie = ""
    private var mBannerView: YYBannerView? = null
    private var adData: PersonaliseAdMode? = null

    override fun startLoad(id: String?) {
        // A null or blank id is only logged: no view is made and no listener hears of it.
        if (id.isNullOrBlank()) {
            UELogger.e("$tag Something happened ,THE ad id is null")
        } else {
            // The view has to exist before the request, since success calls loadResource on it.
            mBannerView = YYBannerView(context, mPlacement.width, mPlacement.height, bindEventResult())
            getBannerAdInfo(id)
        }
    }

    private fun getBannerAdInfo(id: String) {
        val ctx: Context = context
        val callback = object : UEHttpCallback<PersonaliseAdMode?>() {
            override fun onReceiveCookie(cookie: String?) {
                mCookie = cookie ?: ""
            }

            override fun success(result: PersonaliseAdMode?) {
                if (result != null) {
                    mBannerView?.loadResource(result.ad_file, null, 3)
                    adData = result
                } else {
                    val ye: ErrorInfo = getErrorInfo(YYError.NO_DATA)
                    mEvent?.onError(11, ye.code, ye.msg)
                }
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                // Only HTTP and server error types reach mEvent; any other errType ends the load
                // with no callback.
                if (errType == YYBaseBean.HTTP_ERROR || errType == YYBaseBean.SERVER_ERROR) {
                    mEvent?.onError(11, errCode, errMsg)
                }
            }
        }
        val map = HashMap<String, String>()
        // ye_id must already be stored, or the !! throws a NullPointerException.
        val yeId = UESpUtils.getString(ctx, "ye_id")!!
        UERepository.ParameterUtils.spliceCommonParams(yeId, map)
        UERepository.ParameterUtils.spliceOAID(ctx, map)
        UERepository.ParameterUtils.hasDeviceIdentifier(ctx, map)
        UERepository.ParameterUtils.spliceDeviceInfo(ctx, map)
        map["ad_id"] = id
        map["ad_type"] = "3"
        map["package_name"] = YYAppUtils.getPackageName(ctx)
        // The sign covers what is already in the map, so it is added last; a param put after it
        // would not be signed.
        map["sign"] = UERepository.ParameterUtils.createSignValue(map)
        UEOkhttpUtils.post(URL.getAPI("ad/apicustom/ad")).setParams(map).request(callback)
    }

    override fun destroy() {
        mBannerView?.destroy()
    }

    private fun bindEventResult(): YYCoreEvent.BannerResult {
        // Local to this one callback object, so onAdShow and onAdClosed share it.
        var timer: MyCountDownTimer? = null
        return object : YYCoreEvent.BannerResult() {
            override fun onAdLoad(view: View?) {
                mAdListener.onLoaded(view)
            }

            override fun onAdShow(position: String, size: String) {
                mAdListener.onShow()
                UELogger.shownPlatform(tag, 11)
                // The show report (type 1) is handed to a timer built with 1000 only when the
                // reply has a tag; onAdClosed cancels that timer.
                adData?.tag?.apply {
                    timer = MyCountDownTimer(1000) {
                        UERepository.reportData(context, mPlacement.adID, this, position, size, 1)
                    }
                }
            }

            override fun onAdClick(position: String, size: String) {
                mAdListener.onClicked()
                adData?.apply {
                    // Only the first click is reported (type 2). Inside tag?.apply, this is the
                    // tag, while downloadApp(this) below gets the whole reply.
                    if (!isClicked) {
                        tag?.apply {
                            UELogger.m("click coordinates ,$position")
                            UERepository.reportData(context, mPlacement.adID, this, position, size,
                                2)
                        }
                    }
                    // The action runs on every click. wakeupApp and openWebsite get isClicked
                    // before it is set, so the first click passes false and later ones pass true.
                    when (customadtype) {
                        PersonaliseAdMode.DOWNLOAD_APP -> {
                            downloadApp(this)
                        }
                        PersonaliseAdMode.WAKEUP_APP -> {
                            wakeupApp(isClicked, ad_link, link_id.toString(), pkgName)
                        }
                        PersonaliseAdMode.OPEN_WEBSITE -> {
                            openWebsite(isClicked, jumpWay, pkgName,
                                ad_link, link_id.toString(), mCookie)
                        }
                    }
                    isClicked = true
                }
            }

            override fun onShowAdOverLay() {
                mAdListener.onShowAdOverLay()
            }

            override fun onAdClosed() {
                timer?.cancel()
                mAdListener.onClosed()
            }

            override fun onLoadError(errorCode: Int?, msg: String?) {
                mEvent?.onError(11, errorCode, msg)
            }
        }
    }
}
