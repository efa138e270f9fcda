/*
 * Provides the shared base for banner ad adapters. A subclass gets its activity, placement,
 * listener and optional error callback through setInitConfig, implements loading and destruction,
 * and reuses the protected click helpers. Those helpers turn an ad click into one of several
 * actions: a deep link into an app, a store page, an app launch, a download dialog or a web page.
 * When isClicked is false, they report the outcome to UERepository under ad type "3". Every helper
 * reads the lateinit context and mPlacement, so setInitConfig must run before startLoad or any
 * helper.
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
import com.brabevel.yesdk.listener.BannerAdListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger

abstract class YYBannerProxy {
    protected val tag = "bannerAds"
    /**
     * Anyone can read this, but only this class and its subclasses can set it; reading it before
     * setInitConfig throws UninitializedPropertyAccessException.
     */
    lateinit var context: Activity
        protected set
    lateinit var mPlacement: AdPlacement
        protected set
    protected lateinit var mAdListener: BannerAdListener
    /**
     * Unlike the other fields this one is nullable, so subclasses must null-check it before
     * passing errors on.
     */
    protected var mEvent: UEInternalEventListener? = null


    /**
     * 初始化拦截
     */
    fun setInitConfig(
        context: Activity,
        adPlacement: AdPlacement,
        adListener: BannerAdListener,
        eventListener: UEInternalEventListener?
    ) {
        this.context = context
        this.mPlacement = adPlacement
        this.mAdListener = adListener
        this.mEvent = eventListener
    }


    /**
     * The id is nullable, so each implementation decides what happens when no id is given.
     */
    abstract fun startLoad(id: String?)

    abstract fun destroy()

    /**
     * Useless
     */
    open fun setDownloadConfirmListener(){}

    open fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {}

    /**
     * Download Dialog Set
     */
    protected fun setDownloadDialog(
        context: Context?,
        infoUrl: String?,
        callback: DownloadConfirmCallBack?
    ) {
        // With a null context the method only logs, and the callback is never handed to a dialog.
        if (context == null) {
            UELogger.e("Context is Null, Can Not set the Download Dialog")
            return
        }
        GdtDownloadDialog(context, infoUrl, callback).show()
    }


    /**
     * Deeplink
     */
    protected fun wakeupApp(
        isClicked: Boolean,
        link: String?,
        linkId: String?,
        pkgName: String?
    ) {
        // A null link makes the whole method do nothing, including all reporting.
        link?.let {
            // When the package check passes, the deep link is opened; otherwise a failed wakeup is
            // recorded and the store page is tried instead.
            if (YYAppUtils.checkPackage(context, pkgName)) {
                // An exception anywhere in this block is captured and leads to the failure branch,
                // including one thrown by the success report itself.
                val wakeResult = runCatching {
                    val uri = Uri.parse(link)
                    val openLinkIntent = Intent(Intent.ACTION_VIEW, uri)
                    openLinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(openLinkIntent)
                    // Reports go out only when isClicked is false, and linkId must then be
                    // non-null because of the !! assertion.
                    if (!isClicked) {
                        UERepository.reportWakeup(
                            context,
                            true,
                            linkId!!,
                            mPlacement.getAdID(),
                            "3"
                        )
                    }
                }.exceptionOrNull()
                // A non-null result means the link could not be opened, so a failed wakeup is
                // reported before logging.
                wakeResult?.let {
                    if (!isClicked) {
                        UERepository.reportWakeup(
                            context,
                            false,
                            linkId!!,
                            mPlacement.getAdID(),
                            "3"
                        )
                    }
                    UELogger.e("$tag scheme link exception")
                    wakeResult.printStackTrace()
                }
            } else {
                if (!isClicked) {
                    UERepository.reportWakeup(
                        context,
                        false,
                        linkId!!,
                        mPlacement.getAdID(),
                        "3"
                    )
                }
                // Without a package name there is no store page to build, so the method stops once
                // the failure is reported.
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


    protected fun downloadApp(data: PersonaliseAdMode?) {
        // A null data, appInfo or packageName makes the method do nothing.
        val pkgName = data?.appInfo?.packageName
        pkgName?.let {
            val launchIntent: Intent? =
                context.packageManager.getLaunchIntentForPackage(pkgName)
            // A null launch intent means the package has no launchable activity on this device, so
            // the download dialog appears instead.
            if (launchIntent == null) {
                YYDownloadDialog(
                    context,
                    data,
                    mPlacement.getAdID(),
                    "3"
                ).show()
            } else {
                context.startActivity(launchIntent)
            }
        }
    }


    protected fun openWebsite(
        isClicked: Boolean,
        jumpWay: Int?,
        planB: String?,
        adLink: String?,
        linkId: String,
        cookie: String?
    ) {
        // A null or blank adLink stops the method before jumpWay is read, so planB is not tried
        // either.
        if (adLink.isNullOrBlank()) {
            UELogger.e("$tag No link")
            return
        }
        // 1: in-app WebView, 2: system browser
        if (jumpWay == 1) {
            val intent = Intent(context, YYWebViewActivity::class.java)
            intent.putExtra("yy_url", adLink)
            val bundle = Bundle()
            // Tracking extras are added only when isClicked is false; with isClicked true the
            // WebView receives just the URL and an empty bundle.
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
            // The open is reported only after startActivity returns and only when isClicked is
            // false.
            val result = runCatching {
                val uri = Uri.parse(adLink)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                if (!isClicked) {
                    UERepository.reportOpenWebsite(
                        context,
                        mPlacement.getAdID(),
                        "3",
                        linkId,
                        cookie = cookie ?: ""
                    )
                }
            }.exceptionOrNull()

            // If opening adLink or the report fails, planB is tried in a browser, and a failure
            // there is only printed; a jumpWay other than 1 or 2, including null, does nothing at
            // all.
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
     * {@link #mEvent}
     */
    interface UEInternalEventListener {
        /**
         * This is the callback type stored in mEvent; code and msg may be null.
         */
        fun onError(errorP: Int, code: Int?, msg: String?)
    }
}
