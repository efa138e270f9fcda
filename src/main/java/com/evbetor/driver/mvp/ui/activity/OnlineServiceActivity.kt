/*
 * Shows a url taken from the intent in an X5 web view under a given title, and answers the page's
 * file inputs with an image picker. onShowFileChooser keeps the page's callback and starts
 * ImageSelector with REQUEST_PHOTO. onActivityResult turns the chosen paths into file Uris, hands
 * them to that callback and then clears it. Every finished page clears the web view history, so
 * once a page has loaded, the back key usually closes the screen instead of stepping back.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.donkingliang.imageselector.utils.ImageSelector
import com.tencent.smtt.export.external.TbsCoreSettings
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R

import kotlinx.android.synthetic.main.activity_online_service.*
import java.io.File

class OnlineServiceActivity : BaseActivity1() {

    private var title: String? = null
    /**
     * The "url" extra is required, because the !! in getBundleExtras throws when it is missing.
     */
    private lateinit var url: String

    /**
     * Created in initViewAndData; onDestroy destroys it and sets it to null.
     */
    private var mWebView: X5WebView? = null


    companion object {
        /**
         * onActivityResult matches this code to send the picker's result to filePathCallback.
         */
        private const val REQUEST_PHOTO = 1000
    }

    override fun getBundleExtras(extras: Bundle?) {
        title = extras?.getString("title")
        url = extras?.getString("url")!!
    }

    override fun initViewAndData() {
        setFullScreen()
        top_bar.setTitle(title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }

        val map = HashMap<String, Any>()
        map[TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER] = true
        map[TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE] = true
        // The X5 core settings must be applied before the X5WebView below is created.
        QbSdk.initTbsSettings(map)

        //WebView配置
        mWebView = X5WebView(applicationContext, null)
        web_view_parent.addView(
            mWebView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        mWebView?.loadUrl(url)

        progressBar.show()
        progressBar.setColor(ContextCompat.getColor(mActivity, R.color.color_main))
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                if (newProgress >= 100) {
                    // At 100 only the bar itself is hidden; below that it shows the percentage.
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.setWebProgress(newProgress)
                }
            }

            // Returning true claims the chooser, so the stored callback must be answered once,
            // which onActivityResult does.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                this@OnlineServiceActivity.filePathCallback = filePathCallback
                // Allows a single image, with the camera and a preview; the choice returns to
                // onActivityResult under REQUEST_PHOTO.
                ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(true)
                    .canPreview(true)
                    .start(mActivity, REQUEST_PHOTO)
                return true
            }
        }
        mWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Clearing history after each page keeps canGoBack false for a freshly loaded
                // page, so back then closes the activity.
                mWebView?.clearHistory()
            }
        }
    }

    /**
     * Holds the page's pending file callback between onShowFileChooser and onActivityResult; it is
     * null when nothing is pending.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_online_service
    }

    override fun initClick() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored here.
        if (requestCode == REQUEST_PHOTO) {
            // A cancel or missing data is answered with null, which releases the page's file
            // input.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val mSelectPath =
                    data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
                // The array has one slot per selected path. Each plain file path is turned into
                // a file Uri.
                val results =
                    Array(mSelectPath.size) { Uri.EMPTY }
                for (i in results.indices) {
                    results[i] = Uri.EMPTY
                }
                for ((i, path) in mSelectPath.withIndex()) {
                    results[i] = Uri.fromFile(File(path))
                }
                filePathCallback?.onReceiveValue(results)
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            // Cleared so that a later result cannot reach a callback that has already been
            // answered.
            filePathCallback = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the web view's history before falling back to closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView!!.canGoBack()) {
            mWebView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Detaches the web view before destroying it, then drops the reference.
        web_view_parent.removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }
}
