/*
 * Shows a waybill's trajectory page in an X5WebView that is built in code. The Waybill comes from
 * the host activity's intent. TBS settings are applied before the view is created and added to its
 * container, and the "qy" bridge is registered before the page loads. The page URL carries the
 * bill number, car number and bearer token. A progress bar follows loading, and onDestroyView
 * detaches and destroys the view.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.evbetor.baselib.base.BaseFragment1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.widget.WebProgress
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.Waybill
import java.util.HashMap

/**
 * Package: com.evbetor.driver.mvp.ui.waybill.fragment
 */
class WaybillTrajectoryFragment : BaseFragment1() {

    private var mWebView: X5WebView? = null
    private lateinit var waybill: Waybill

    /**
     * Bound under the name "qy", so page script can call qy.quit().
     */
    inner class AndroidInterface {
        @JavascriptInterface
        fun quit() {
            // setPackage limits the broadcast to receivers in this app.
            val loginOutIntent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
            loginOutIntent.setPackage(mActivity.packageName)
            mActivity.sendBroadcast(loginOutIntent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_waybill_trajectory
    }

    override fun initViewAndData() {
        // Throws if the activity was started without a "waybill" extra.
        waybill = requireActivity().intent.getParcelableExtra("waybill")!!

        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        mWebView = X5WebView(mActivity, null)
        requireView().findViewById<FrameLayout>(R.id.web_view_parent).addView(
            mWebView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Registered before loadUrl so the bridge exists while the page's scripts run.
        mWebView?.addJavascriptInterface(AndroidInterface(), "qy")

        mWebView?.apply {
            loadUrl("${Url.H5_URL}driver/ntrace?transBillNo=${waybill.transBillNo}&carNo=${waybill.carNo}&from=driverApp&token=Bearer ${UserManager.getInstance().user.access_token}")
        }

        requireView().findViewById<WebProgress>(R.id.progressBar).show()
        requireView().findViewById<WebProgress>(R.id.progressBar)
            .setColor(ContextCompat.getColor(mActivity, R.color.color_main))

        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // Hidden at 100; show() is called only in initViewAndData, so the bar is not shown
                // again for later navigations.
                if (newProgress >= 100) {
                    requireView().findViewById<WebProgress>(R.id.progressBar).visibility = View.GONE
                } else {
                    requireView().findViewById<WebProgress>(R.id.progressBar).setWebProgress(newProgress)
                }
            }
        }

        mWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // Clearing history after every load leaves the WebView with no back stack.
                mWebView?.clearHistory()
            }

        }
    }

    override fun initClick() {
        // Asking parents not to intercept keeps the page's gestures from being taken by an
        // enclosing scroller; returning false still lets the WebView handle the touch.
        mWebView?.setOnTouchListener { _, _ ->
            mWebView?.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    override fun onDestroyView() {
        // The view is detached and destroyed before super.onDestroyView, while requireView() still
        // returns the fragment's view.
        requireView().findViewById<FrameLayout>(R.id.web_view_parent).removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroyView()
    }
}
