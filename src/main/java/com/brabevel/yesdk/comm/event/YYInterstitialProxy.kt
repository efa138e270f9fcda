/*
 * Serves as the shared base for interstitial ad adapters. A subclass receives activity, placement,
 * listener and error callback through setConfig, then implements loadAd, show and destroy. The
 * protected helpers handle what an ad click leads to: a deep link into an installed app with a
 * store-page fallback, launching or downloading an app, or opening a page in the in-app WebView or
 * a browser. When isClicked is false, outcomes are reported to UERepository with ad type "2".
 * Every lateinit field, including mEvent, must be set by setConfig before the helpers or abstract
 * methods use them.
 */
package com.brabevel.yesdk.comm.event

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.PersonaliseAdMode
import com.brabevel.yesdk.comm.core.view.YYDownloadDialog
import com.brabevel.yesdk.comm.core.view.YYWebViewActivity
import com.brabevel.yesdk.comm.platform.gdt.view.GdtDownloadDialog
import com.brabevel.yesdk.listener.InterstitialAdListener
import com.brabevel.yesdk.listener.InterstitialMediaListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger

/**
 * 中间代理类
 */
abstract class YYInterstitialProxy {
    protected val tag = "interstitialAds"
    /**
     * Only this class and subclasses can assign it; any read before setConfig throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Activity
        protected set
    lateinit var mPlacement: AdPlacement
        protected set
    protected lateinit var mAdListener: InterstitialAdListener
    /**
     * Here the error callback is lateinit and non-null, so setConfig must receive a listener, and
     * subclasses may call it without a null check.
     */
    protected lateinit var mEvent:  UEInternalEventListener


    /**
     * 初始化拦截
     */
    fun setConfig(
        context: Activity,
        adPlacement: AdPlacement,
        adListener: InterstitialAdListener,
        event: UEInternalEventListener
    ) {
        this.context = context
        this.mPlacement = adPlacement
        this.mAdListener = adListener
        this.mEvent = event
    }



    /**
     * The default does nothing; subclasses override it when their platform needs a download
     * confirmation step.
     */
    open fun setDownloadConfirmListener() {}

    abstract fun show()

    abstract fun destroy()


    /**
     * The default body is empty, so the listener is dropped unless a subclass overrides this.
     */
    @Deprecated("Useless")
    open fun setMediaListener(interstitialMediaListener: InterstitialMediaListener) {

    }

    @Deprecated("Deprecated")
    open fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {}


    /**
     * 加载
     */
    abstract fun loadAd(id: String)


    /**
     * 设置下载Dialog
     */
    protected fun setDownloadDialog(
        context: Context?,
        infoUrl: String?,
        callback: DownloadConfirmCallBack?
    ) {
        // A missing context is logged and the method returns without showing anything.
        if (context == null) {
            UELogger.e("Context is Null, Can Not set the Download Dialog")
            return
        }
        // infoUrl and callback go to the dialog unchanged, even when null.
        GdtDownloadDialog(context, infoUrl, callback).show()
    }


    /**
     * 唤端
     */
    protected fun wakeupApp(
        isClicked: Boolean,
        link: String?,
        linkId: String?,
        pkgName: String?
    ) {
        // The method does nothing at all when link is null.
        link?.let {
            // If the package check fails, the method skips the deep link and moves to the
            // reporting and store fallback in the else branch.
            if (YYAppUtils.checkPackage(context, pkgName)) {
                // A thrown exception inside this block, even from the success report, ends up in
                // wakeResult and triggers the failure report below.
                val wakeResult = runCatching {
                    val uri = Uri.parse(link)
                    val openLinkIntent = Intent(Intent.ACTION_VIEW, uri)
                    openLinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(openLinkIntent)
                    // linkId is asserted non-null here, so callers passing isClicked false must
                    // supply it.
                    if (!isClicked) {
                        UERepository.reportWakeup(
                            context,
                            true,
                            linkId!!,
                            mPlacement.getAdID(),
                            "2"
                        )
                    }
                }.exceptionOrNull()
                // Only a failed launch reaches this branch; it reports failure when isClicked is
                // false, then logs and prints the exception.
                wakeResult?.let {
                    if (!isClicked) {
                        UERepository.reportWakeup(
                            context,
                            false,
                            linkId!!,
                            mPlacement.getAdID(),
                            "2"
                        )
                    }
                    UELogger.e("$tag scheme link exception")

                    wakeResult.printStackTrace()
                }
            } else {
                // A failed wakeup is reported before the store fallback, even when the store page
                // later opens.
                if (!isClicked) {
                    UERepository.reportWakeup(
                        context,
                        false,
                        linkId!!,
                        mPlacement.getAdID(),
                        "2"
                    )
                }
                // A null or blank package name leaves nothing to look up in the store, so the
                // method ends here.
                if (pkgName.isNullOrBlank())
                    return
                val result = runCatching {
                    val uri = Uri.parse("market://details?id=$pkgName")
                    val openLinkIntent = Intent(Intent.ACTION_VIEW, uri)
                    openLinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(openLinkIntent)
                }.exceptionOrNull()
                result?.printStackTrace()

            }
        }
    }


    /**
     * 下载
     */
    protected fun downloadApp(data: PersonaliseAdMode?) {
        // The chain of safe calls means any missing level of data gives a null package name and no
        // action.
        val pkgName = data?.appInfo?.packageName
        pkgName?.let {
            val launchIntent: Intent? =
                context.packageManager.getLaunchIntentForPackage(pkgName)
            // A null launch intent means the app cannot be started directly, so the download
            // dialog is offered with ad type "2".
            if (launchIntent == null) {
                YYDownloadDialog(
                    context,
                    data,
                    mPlacement.getAdID(),
                    "2"
                ).show()
            } else {
                // Otherwise the app's own launch intent opens it.
                context.startActivity(launchIntent)
            }
        }
    }


    /**
     * 打开网页
     */
    protected fun openWebsite(
        isClicked: Boolean,
        jumpWay: Int?,
        planB: String?,
        adLink: String?,
        linkId: String,
        cookie: String?
    ) {
        // Nothing is opened for a null or blank adLink, and planB is not used as a replacement in
        // that case.
        if (adLink.isNullOrBlank()) {
            UELogger.e("$tag No link")
            return
        }
        // 1: in-app WebView, 2: system browser
        if (jumpWay == 1) {
            val intent = Intent(context, YYWebViewActivity::class.java)
            intent.putExtra("yy_url", adLink)
            val bundle = Bundle()
            // Only the first click carries tracking extras into the WebView; repeated clicks pass
            // just the URL.
            if (!isClicked) {
                if (!planB.isNullOrBlank()) {
                    bundle.putString("yy_other_url", planB)
                }
                bundle.putString("YY_ad_id", mPlacement.getAdID())
                bundle.putString("yy_ad_type", "3")
                bundle.putString("yy_link_id", linkId)
                bundle.putString("yy_coockie", cookie)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else if (jumpWay == 2) {
            // The browser open is reported only when startActivity returned normally and isClicked
            // is false.
            val result = runCatching {
                val uri = Uri.parse(adLink)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                if (!isClicked) {
                    UERepository.reportOpenWebsite(
                        context,
                        mPlacement.getAdID(),
                        "2",
                        linkId,
                        cookie = cookie ?: ""
                    )
                }
            }.exceptionOrNull()

            // Any failure from opening adLink or from the report sends the user to planB instead,
            // and a second failure is only printed; jumpWay values other than 1 and 2, null
            // included, fall through without action.
            result?.let {
                val result2 = runCatching {
                    val uri = Uri.parse(planB)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                }.exceptionOrNull()
                result2?.printStackTrace()
            }
        }
    }


    /**
     * mEvent
     */
    interface UEInternalEventListener {
        /**
         * This is the callback type held by mEvent; code and msg may be null.
         */
        fun onError(
            errorP: Int,
            code: Int?,
            msg: String?
        )
    }
}
