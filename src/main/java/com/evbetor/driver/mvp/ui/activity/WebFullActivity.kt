/*
 * Shows one web page full screen in an X5 WebView that is created in code, below a title bar and a
 * progress bar. The page's url and title come from the launching extras. The progress bar row
 * hides once loading reaches 100. The back key first leaves a full-screen video, then steps back
 * through page history, and only then closes. Page scripts can close the screen through the qy
 * interface, and onDestroy detaches and destroys the WebView.
 */
package com.evbetor.driver.mvp.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.baselib.video.VideoImpl
import com.evbetor.baselib.video.VideoWebChromeClient
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import kotlinx.android.synthetic.main.activity_web_full.*

class WebFullActivity : BaseActivity<IView, IPresenter<IView>>() {

    private var mWebView: X5WebView? = null
    // Required, because getBundleExtras throws a NullPointerException if the extras lack "url".
    private lateinit var url: String
    private var title: String? = null

    override fun getBundleExtras(extras: Bundle?) {
        title = extras?.getString("title")
        url = extras?.getString("url")!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_full
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViewAndData() {
        setFullScreen()
        top_bar.setTitle(title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        // The spacer row is set to the status bar's height, so the title bar sits below it in
        // full-screen mode.
        rl_status_bar.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                QMUIStatusBarHelper.getStatusbarHeight(mActivity)
            )
        val map: HashMap<String, Any> = HashMap()
        // These TBS settings are passed to QbSdk before the X5WebView is built below.
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // Built with the application context and added to web_view_parent rather than declared in
        // the layout; onDestroy removes it again.
        mWebView = X5WebView(this.applicationContext, null)
        web_view_parent.addView(
            mWebView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Exposes AndroidInterface to page scripts under the name qy.
        mWebView?.addJavascriptInterface(AndroidInterface(), "qy")
        mWebView?.loadUrl(url)
        progressBar.show()
        progressBar.setColor(ContextCompat.getColor(mActivity, R.color.color_main))
        mWebView?.apply {
            // 监听加载进度
            val videoImpl = VideoImpl(mActivity, mWebView)
            webChromeClient = object : VideoWebChromeClient(videoImpl) {
                override fun onProgressChanged(webView: WebView, newProgress: Int) {
                    // Once loading completes, the whole ll_top row is hidden instead of the bar
                    // being set to full.
                    if (newProgress >= 100) {
                        ll_top.visibility = View.GONE
                    } else {
                        progressBar.setWebProgress(newProgress)
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The video client is asked first, so that back leaves a full-screen video before it
            // steps through page history.
            val videoWebChromeClient = mWebView?.webChromeClient as VideoWebChromeClient
            if (videoWebChromeClient.canGoBack()) {
                // 返回视频前的视图
                videoWebChromeClient.goBack()
                return true
            } else if (mWebView?.canGoBack()!!) {
                mWebView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // The view is detached before destroy, and the field is cleared so later calls through ?.
        // do nothing.
        web_view_parent.removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    private inner class AndroidInterface {

        @JavascriptInterface
        fun goBack() {
            finish()
        }
    }

    // No presenter, since the page loads directly into the WebView.
    override fun createPresenter(): IPresenter<IView>? {
        return null
    }

    override fun initClick() {

    }
}
