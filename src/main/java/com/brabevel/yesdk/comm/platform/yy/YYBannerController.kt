/*
 * Loads a banner ad for one placement from the ad server and relays its lifecycle to the proxy's
 * listener. startLoad builds a YYBannerView sized from mPlacement and wired to the bridge from
 * bindEventResult. It then asks UERepository for ad content of type "3", using the id saved under
 * UESpUtils.YOUE_ID. On success the view receives the file, link and jump mode, and reports load,
 * show, click, overlay and close through the bridge. A null body, or a server or HTTP failure,
 * reaches the listener as onError, and destroy hands cleanup to the view.
 */
package com.brabevel.yesdk.comm.platform.yy

import android.view.View

import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.CustomAdMode
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.comm.core.view.YYBannerView
import com.brabevel.yesdk.comm.event.YYBannerProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

class YYBannerController : YYBannerProxy() {
    /**
     * Created anew on each startLoad with a non-blank id. It stays null after a blank id, so the
     * later ?. calls on it do nothing.
     */
    private var mBannerView: YYBannerView? = null

    override fun startLoad(id: String?) {
        // A null or blank id is only logged; the listener gets no callback in that case.
        if (!id.isNullOrBlank()) {
            mBannerView = YYBannerView(context, mPlacement.width, mPlacement.height, bindEventResult())
            getBannerAdInfo(id)
        } else {
            UELogger.e("$tag Something happened ,THE ad id is null")
        }
    }


    private fun getBannerAdInfo(id: String) {
        val ye_id = UESpUtils.getString(context, UESpUtils.YOUE_ID)
        UERepository.requestCustomAd(context, ye_id!!, id, "3", object : UEHttpCallback<CustomAdMode>() {
            override fun success(t: CustomAdMode?) {
                if (t != null) {
                    // The view reports the outcome of loading the file through the bridge from
                    // bindEventResult, not through this callback.
                    mBannerView?.loadResource(t.ad_file, t.ad_link, t.jump_way)
                } else {
                    // A successful response with no body is reported as NO_DATA, with the code and
                    // message taken from getErrorInfo.
                    val errorInfo = getErrorInfo(YYError.NO_DATA)
                    UELogger.w("$tag AdPlacement Exception: ${errorInfo.code} msg:${errorInfo.msg}")
                    mAdListener.onError(errorInfo.code, errorInfo.msg)
                }
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                // Other error types are logged below but never passed to the listener.
                if (errType == YYBaseBean.SERVER_ERROR || errType == YYBaseBean.HTTP_ERROR) {
                    mAdListener.onError(errCode, errMsg)
                }
                UELogger.i("$tag Module-YY Error:$errCode msg: $errMsg")
            }
        })
    }

    private fun bindEventResult(): YYCoreEvent.BannerResult {
        return object : YYCoreEvent.BannerResult() {
            override fun onLoadError(errorCode: Int?, msg: String?) {
                mAdListener.onError(errorCode, msg)
            }

            override fun onAdLoad(view: View?) {
                mAdListener.onLoaded(view)
            }

            /**
             * position and size are dropped, because the listener's show and click callbacks take
             * no arguments.
             */
            override fun onAdShow(position: String, size: String) {
                mAdListener.onShow()
            }

            override fun onAdClick(position: String, size: String) {
                mAdListener.onClicked()
            }

            override fun onShowAdOverLay() {
                mAdListener.onShowAdOverLay()
            }

            override fun onAdClosed() {
                mAdListener.onClosed()
            }
        }
    }

    override fun destroy() {
        // mBannerView is not reset here, so it still refers to the destroyed view until the next
        // startLoad replaces it.
        mBannerView?.destroy()
    }
}
