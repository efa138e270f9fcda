/*
 * Loads a splash ad of type "1" from the ad server, shows it in the caller's container and relays
 * its events to the proxy's listener. startLoad keeps the container and builds a YYSplashView from
 * mPlacement, wired to the bridge from bindEventResult, then requests content. A missing id, a
 * null body or any request error ends in onError. On success the view gets the file, link and jump
 * mode, a deferred size check is queued, and the view replaces whatever the container held.
 */
package com.brabevel.yesdk.comm.platform.yy

import android.view.ViewGroup

import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.utils.EffectiveConfirm
import com.brabevel.yesdk.base.utils.YYUIUtils
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.CustomAdMode
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.comm.core.view.YYSplashView
import com.brabevel.yesdk.comm.event.YYSplashProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.comm.platform.getErrorInfo
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

class YYSplashController : YYSplashProxy() {

    private lateinit var mContainer: ViewGroup
    private var splashView: YYSplashView? = null

    override fun startLoad(id: String?, container: ViewGroup) {
        // Assigned before the id check, so the lateinit container is always set by the time the
        // success callback reads it.
        mContainer = container
        // Unlike the banner, a whitespace-only id passes this check. A null or empty id is
        // reported to the listener as NO_DATA.
        if (!id.isNullOrEmpty()) {
            splashView = YYSplashView(context, mPlacement, bindEventResult())
            getSplashAdContent(id)
        } else {
            UELogger.e("$tag Something happened ,THE ad id is null")
            val errorInfo = getErrorInfo(YYError.NO_DATA)
            mAdListener.onError(errorInfo.code, errorInfo.msg)
        }
    }

    private fun getSplashAdContent(id: String) {
        val ye_id = UESpUtils.getString(context, UESpUtils.YOUE_ID)
        UERepository.requestCustomAd(context, ye_id!!, id, "1", object : UEHttpCallback<CustomAdMode>() {
            override fun success(t: CustomAdMode?) {
                t?.let {
                    splashView?.loadResource(t.ad_file, t.ad_link, t.jump_way)
                    // Called before addView; the check itself is posted, so it runs only after the
                    // view is in the container.
                    verifySize()
                    // Clearing first leaves the splash view as the container's only child.
                    mContainer.removeAllViews()
                    mContainer.addView(splashView?.getView())
                } ?: run {
                    val errorInfo = getErrorInfo(YYError.NO_DATA)
                    UELogger.w("$tag AdPlacement Exception: ${errorInfo.code} msg:${errorInfo.msg}")
                    // The listener gets this fixed code and message; the NO_DATA info above is
                    // used only for the log line.
                    mAdListener.onError(-203, "数据请求失败或解析异常")
                }
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                // Every error type is forwarded here, not only server or HTTP ones as in the
                // banner.
                mAdListener.onError(errCode, errMsg)
                UELogger.i("$tag Module-YY Error:$errCode msg: $errMsg")
            }
        })
    }

    /**
     * 验证开屏的尺寸是否合法
     * 不合法也会展现，同时回调错误并提示
     */
    private fun verifySize() {
        val screenWidth = YYUIUtils.getScreenWidth(context)
        val screenHeight = YYUIUtils.getScreenHeight(context)
        splashView?.let { splashView ->
            splashView.getView().post {
                val rw = splashView.getView().width
                val rh = splashView.getView().height
                // Width must equal the screen width exactly, and height must be at least three
                // quarters of the screen height. On a 1080x2340 screen the floor is 1755, so a
                // 1080x1600 view fails while 1080x1800 passes. A failing view stays shown.
                if ((screenWidth != rw) || (screenHeight * 0.75 > rh)) {
                    mAdListener.onError(getErrorCode(YYError.SP_ILLEGAL_SIZE), "开屏广告位尺寸不合法")
                    EffectiveConfirm.confirm("广告位尺寸不合法，请严格按照规定尺寸进行展示")
                }
            }
        }
    }

    private fun bindEventResult(): YYCoreEvent.SplashResult {
        return object : YYCoreEvent.SplashResult {
            override fun onLoadError(errorCode: Int?, msg: String?) {
                mAdListener.onError(errorCode, msg)
            }

            override fun onCancel() {
                mAdListener.onAdCanceled()
            }

            override fun onShow(position: String, size: String) {
                mAdListener.onAdShow()
            }

            override fun onClick(position: String, size: String) {
                mAdListener.onAdClicked()
            }

            /**
             * Detaching from the window needs no handling, and destroy below has nothing of its
             * own to release.
             */
            override fun detachedFromWindow() {
            }
        }
    }

    override fun destroy() {
    }
}
