/*
 * Base class for splash-ad loaders. setConfig stores the activity, placement, listener and
 * internal error listener. It must run before startLoad or any helper, because these fields are
 * lateinit and reading them earlier throws. Subclasses implement startLoad and destroy, and call
 * the protected helpers when an ad is acted on: wakeupApp opens a deep link or falls back to the
 * market page, downloadApp starts an installed app or shows a download dialog, and openWebsite
 * uses the in-app web view or an external viewer. When isClicked is false, the wakeup and website
 * paths also report their outcome through UERepository.
 */
package com.brabevel.yesdk.comm.event

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.PersonaliseAdMode
import com.brabevel.yesdk.comm.core.view.YYDownloadDialog
import com.brabevel.yesdk.comm.core.view.YYWebViewActivity
import com.brabevel.yesdk.comm.platform.gdt.view.GdtDownloadDialog
import com.brabevel.yesdk.listener.SplashListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger

abstract class YYSplashProxy {
    lateinit var context: Activity
        protected set

    lateinit var mPlacement: AdPlacement
        protected set
    lateinit var mAdListener: SplashListener
        protected set
    protected lateinit var mEvent: UEInternalEventListener

    /**
     * Prefix for the error messages the helpers below log.
     */
    val tag = "splashAds"

    interface UEInternalEventListener {
        fun onError(errorP: Int, code: Int?, msg: String?)
    }

    abstract fun startLoad(id: String?, container: ViewGroup)
    abstract fun destroy()

    fun setConfig(context: Activity, adPlacement: AdPlacement, adListener: SplashListener, eventListener: UEInternalEventListener) {
        this.context = context
        this.mPlacement = adPlacement
        this.mAdListener = adListener
        this.mEvent = eventListener
    }

    /**
     * A null context only logs and returns, so no dialog is shown and the callback is not passed
     * on.
     */
    protected fun setDownloadDialog(context: Context?, infoUrl: String?, callback: DownloadConfirmCallBack?) {
        if(context == null) {
            UELogger.e("Context is Null, Can Not set the Download Dialog")
            return
        }

        GdtDownloadDialog(context, infoUrl, callback).show()
    }

    protected fun wakeupApp(isClicked: Boolean, link: String?, linkId: String?, pkgName: String?) {
        // A null link ends the call with no intent and no report. A non-null link goes ahead even
        // if it is blank.
        link?.let<String, Unit> {
            //accurate wakeup

            if(YYAppUtils.checkPackage(context, pkgName)) {
                // Reached only when checkPackage accepts pkgName. The link is opened as a VIEW
                // intent in a new task.
                try {
                    val uri = Uri.parse(link)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    // Success is reported only after startActivity returns. If it throws, control
                    // goes to the catch, which reports failure instead. Whenever a report is made,
                    // linkId must be non-null because of the !! below.
                    if(!isClicked)
                        UERepository.reportWakeup(
                            context,
                            true,
                            linkId!!,
                            mPlacement.getAdID(),
                            "1"
                        )
                } catch (e1: Throwable) {
                    if(!isClicked)
                        UERepository.reportWakeup(
                            context,
                            false,
                            linkId!!,
                            mPlacement.getAdID(),
                            "1"
                        )
                    UELogger.e("$tag scheme link exception")
                    e1.printStackTrace()
                }
            } else {
                // When the package check fails, failure is reported before the market page is
                // tried, so the report does not depend on whether the store opens.
                if(!isClicked)
                    UERepository.reportWakeup(
                        context,
                        false,
                        linkId!!,
                        mPlacement.getAdID(),
                        "1"
                    )

                pkgName?.let {
                    // Because let takes an inline lambda, this return leaves wakeupApp entirely,
                    // so a blank name opens nothing.
                    if(pkgName.isBlank()) return

                    try {
                        val uri = Uri.parse("market://details?id=$pkgName")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    } catch (e1: Throwable) {
                        e1.printStackTrace()
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated")
    open fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {}
    /**
     * Both overloads do nothing here. Subclasses may override either one.
     */
    open fun setDownloadConfirmListener() {}

    /**
     * Does nothing when data, its appInfo or the packageName is null. getLaunchIntentForPackage
     * returns null when the package has no launchable entry, and in that case the download dialog
     * is shown instead of starting the app.
     */
    protected fun downloadApp(data: PersonaliseAdMode?) {
        val packageName = data?.appInfo?.packageName
        if (packageName != null) {
            val packageManager = context.packageManager
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if(launchIntent == null)
                YYDownloadDialog(context, data, mPlacement.getAdID(), "1").show()
            else
                context.startActivity(launchIntent)
        }
    }

    /**
     * A null or blank adLink logs and returns before jumpWay is read. jumpWay 1 opens
     * YYWebViewActivity and 2 opens the link externally. Any other value, null included, does
     * nothing after the log.
     */
    protected fun openWebsite(isClicked: Boolean, jumpWay: Int?, planB: String?, adLink: String?, linkId: String, cookie: String?) {
        //open webview if has
        if(adLink.isNullOrBlank()) {
            UELogger.e("$tag No link")
            return
        }

        UELogger.d("jumpWay: $jumpWay")
        if(jumpWay == 1) {
            val intent = Intent(context, YYWebViewActivity::class.java)
            intent.putExtra("yy_url", adLink)
            val bundle = Bundle()
            // The tracking extras (fallback URL, ad ID, type 3, link ID and cookie) are added only
            // when isClicked is false. Otherwise the bundle stays empty and only yy_url is passed.
            if(!isClicked) {
                if(!planB.isNullOrBlank()) {
                    bundle.putString("yy_other_url", planB)
                }
                bundle.putString("YY_ad_id", mPlacement.getAdID())
                bundle.putString("yy_ad_type", "3")
                bundle.putString("yy_link_id", linkId)
                bundle.putString("yy_coockie", cookie)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else if(jumpWay == 2) {
            try {
                val uri = Uri.parse(adLink)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                // The report is made only if startActivity returned. A null cookie is sent as an
                // empty string.
                if(!isClicked)
                    UERepository.reportOpenWebsite(context, mPlacement.getAdID(), "1", linkId, cookie?:"")
            } catch (e1: Throwable) {
                // If adLink cannot be opened, planB is tried with no report, and a failure there
                // is only printed.
                try {
                    val uri = Uri.parse(planB)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                } catch (e2: Throwable) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * Wraps targetView in a full-size FrameLayout and returns that wrapper, which the caller must
     * attach. targetView must not already have a parent, or addView throws.
     */
    protected fun setLimitTouchDelegate(context: Context, adView: View, targetView: View): View {
        val container = FrameLayout(context)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(targetView)

        // The bounds are read in post so they come after layout, since before layout the rect
        // would be empty. getDrawingRect gives targetView's own coordinates, while the delegate
        // tests touches in the container's coordinates.
        container.post {
            val hitRect = Rect()
            targetView.getDrawingRect(hitRect)
            val touchDelegate = TouchDelegate(hitRect, targetView)
            container.touchDelegate = touchDelegate

        }
        return container
    }
}
