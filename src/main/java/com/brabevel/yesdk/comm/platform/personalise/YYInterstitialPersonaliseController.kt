/*
 * Loads and shows a custom interstitial ad in a dialog. loadAd sizes a YYUniversalDialog and a
 * YYInterstitialStoreImg alike from the placement orientation, sets the close listener, then
 * getInterstitialInfo posts a signed request to ad/apicustom/ad with ad_type 2. On success the
 * image gets ad_file and the reply is kept in appData, and show() opens the dialog only once the
 * image reports itself valid. Show and click callbacks report through UERepository using appData's
 * tag. The timer field is cancelled on a load error or a close, and errors go to mEvent with 11 as
 * the first argument.
 */
package com.brabevel.yesdk.comm.platform.personalise

import android.content.Context
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.base.utils.DensityUtil
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.PersonaliseAdMode
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.comm.core.view.YYInterstitialStoreImg
import com.brabevel.yesdk.comm.core.view.YYUniversalDialog
import com.brabevel.yesdk.comm.event.YYInterstitialProxy
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.ErrorInfo
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.utils.MyCountDownTimer
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

class YYInterstitialPersonaliseController : YYInterstitialProxy() {
    /**
     * Set after the first click whether or not appData has arrived, so a click before the reply
     * still uses up the single click report.
     */
    private var isClicked = false
    private var mCookie = ""

    private var mInterstitialDialog: YYUniversalDialog? = null
    private var mInterstitialImg: YYInterstitialStoreImg? = null
    /**
     * Set in onAdShow and cancelled by onLoadError and the close listener, so in those cases a
     * pending show report is dropped.
     */
    private var timer: MyCountDownTimer? = null
    private var appData: PersonaliseAdMode? = null

    override fun loadAd(id: String) {
        // Vertical uses 345 x 629.3333 dp, a width about 0.55 of the height. Otherwise it uses 354
        // x 194.0625 dp, about 1.82 times the height. Dialog and image always get the same pixel
        // size.
        if (mPlacement.vertical) {
            val width: Int = DensityUtil.dip2px(context, 345f)
            val height: Int = DensityUtil.dip2px(context, 629.3333f)
            mInterstitialDialog = YYUniversalDialog(context, width, height)
            mInterstitialImg = YYInterstitialStoreImg(context, width, height, bindEventResult())
        } else {
            val width: Int = DensityUtil.dip2px(context, 354f)
            val height: Int = DensityUtil.dip2px(context, 194.0625f)
            mInterstitialDialog = YYUniversalDialog(context, width, height)
            mInterstitialImg = YYInterstitialStoreImg(context, width, height, bindEventResult())
        }
        mInterstitialDialog?.setCloseClickListener(bindCloseClickListener())
        getInterstitialInfo(id)
    }

    private fun getInterstitialInfo(id: String) {
        val ctx: Context = context
        val callback = object : UEHttpCallback<PersonaliseAdMode?>() {
            override fun onReceiveCookie(cookie: String?) {
                mCookie = cookie ?: ""
            }

            override fun success(result: PersonaliseAdMode?) {
                if (result != null) {
                    // onAdLoaded fires as soon as a non-null reply arrives, before the image has
                    // its resource; caching is signalled separately through onAdCached.
                    mAdListener.onAdLoaded()
                    mInterstitialImg?.setResource(result.ad_file, "download")
                    appData = result
                } else {
                    val ye: ErrorInfo = getErrorInfo(YYError.NO_DATA)
                    mEvent.onError(11, ye.code, ye.msg)
                }
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                // Only HTTP and server error types reach mEvent; any other errType ends the load
                // silently.
                if (errType == YYBaseBean.HTTP_ERROR || errType == YYBaseBean.SERVER_ERROR) {
                    mEvent.onError(11, errCode, errMsg)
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
        map["ad_type"] = "2"
        map["package_name"] = YYAppUtils.getPackageName(ctx)
        // The sign covers the map as it stands, so it must stay the last param added.
        map["sign"] = UERepository.ParameterUtils.createSignValue(map)
        UEOkhttpUtils.post(URL.getAPI("ad/apicustom/ad")).setParams(map).request(callback)
    }

    private fun bindEventResult(): YYCoreEvent.InterstitialResult {
        return object : YYCoreEvent.InterstitialResult() {
            override fun onLoadError(errorCode: Int?, msg: String?) {
                // This stops a show report that is still pending, for example when a load error
                // comes after onAdShow.
                timer?.cancel()
                mEvent.onError(11, errorCode, msg)
            }

            override fun onAdCached() {
                mAdListener.onAdCached()
            }

            override fun onAdShow(position: String, size: String) {
                mAdListener.onAdShow()
                UELogger.shownPlatform(tag, 11)
                appData?.tag?.apply {
                    // The show report (type 1) is handed to a timer built with 1500 only if the
                    // reply had a tag; this is a longer value than the banner's 1000.
                    timer = MyCountDownTimer(1500) {
                        UERepository.reportData(context, mPlacement.adID, this, position, size, 1)
                    }
                }

            }

            override fun onAdClicked(position: String, size: String) {
                mAdListener.onAdClicked()
                // Only the first click is reported (type 2); inside tag?.apply, this is the tag.
                if (!isClicked) {
                    appData?.tag?.apply {
                        UELogger.m("click coordinates ,$position")
                        UERepository.reportData(context, mPlacement.adID, this, position, size,
                            2)
                    }
                }
                appData?.apply {
                    // The action runs on every click with appData's fields. The first click passes
                    // isClicked as false, and later clicks pass true.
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
                }
                isClicked = true
            }
        }
    }

    private fun bindCloseClickListener(): YYUniversalDialog.IMBInterstitialListener {
        return YYUniversalDialog.IMBInterstitialListener {
            // The pending show report is cancelled before the listener hears of the close.
            timer?.cancel()
            mAdListener.onAdClosed()
        }
    }

    override fun show() {
        // Without a valid image, show does nothing and no callback fires. The dialog is opened
        // first, and the image view is attached after it.
        if (mInterstitialImg != null && mInterstitialImg?.isValid == true) {
            mInterstitialDialog?.show()
            mInterstitialDialog?.setAdView(mInterstitialImg!!)
        }
    }

    override fun destroy() {

    }

}
