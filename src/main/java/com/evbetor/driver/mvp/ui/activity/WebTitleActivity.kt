/*
 * Shows a web page from the launch extras under a title bar, in an X5WebView, and lets the page
 * call back into the app through a JavaScript bridge named "qy". getBundleExtras must run before
 * initViewAndData, because url is lateinit. Bridge methods run on a background thread, so each one
 * that touches views posts its work to the UI thread. fycx screenshots the page, saves it,
 * compresses it with Luban and returns a TripCard as the activity result. shareImage turns a
 * Base64 image into a file and opens a share chooser.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import com.evbetor.driver.common.util.DownloadSaveImg
import com.evbetor.driver.mvp.model.entity.TripCard
import com.evbetor.driver.mvp.model.entity.WayBillH5

import java.io.File
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_web_title.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 带顶部标题H5
 *
 */
class WebTitleActivity : BaseActivity<IView, IPresenter<IView>>() {

    private var mWebView: X5WebView? = null
    private var title: String? = null
    private lateinit var url: String

    override fun getLayoutId(): Int {
        return R.layout.activity_web_title
    }

    override fun getBundleExtras(extras: Bundle?) {
        title = extras?.getString("title")
        // The !! throws when the "url" extra is missing, so every caller must pass it.
        url = extras?.getString("url")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle(title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // The view is built with the application context and added in code to web_view_parent to
        // fill it.
        mWebView = X5WebView(applicationContext, null)
        web_view_parent.addView(mWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The bridge is registered before loadUrl, so scripts on the first page can already reach
        // the "qy" object.
        mWebView?.addJavascriptInterface(AndroidInterface(), "qy")
        mWebView?.loadUrl(url)
        progressBar.show()
        progressBar.color = ContextCompat.getColor(mActivity, R.color.color_main)
        mWebView?.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(webView: WebView, i: Int) {
                // Below 100 the bar tracks progress, and at 100 it is hidden. Nothing calls show
                // again, so later page loads display no bar.
                if (i >= 100) {
                    progressBar.visibility = View.GONE //加载完网页进度条消失
                } else {
                    progressBar.setWebProgress(i) //开始加载网页时显示进度条
                }
            }
        }
        mWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, s: String?) {
                super.onPageFinished(webView, s)
                // History is cleared after every finished page, so canGoBack in onKeyDown rarely
                // finds anything and Back mostly closes the activity.
                mWebView?.clearHistory() //清楚历史记录
            }
        }
    }

    /**
     * 图片压缩
     */
    private fun compression(tripCard: TripCard) {
        Luban.with(mActivity)
            .load(tripCard.img)
            .filter { path ->
                if (TextUtils.isEmpty(path)) {
                    false
                } else !path.toLowerCase(Locale.getDefault()).endsWith(".gif")
            }
            .setCompressListener(object : OnCompressListener {
                // The compressed file's path replaces the screenshot path, and the card is
                // returned under "tripCard" with RESULT_OK before the activity closes.
                override fun onSuccess(file: File) {
                    hideLoadingDialog()
                    tripCard.img = file.path
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("tripCard", tripCard)
                    })
                    finish()
                }

                override fun onStart() {

                }

                // On failure the loading dialog opened in fycx is dismissed and the activity stays
                // open with a toast.
                override fun onError(e: Throwable?) {
                    hideLoadingDialog()
                    ToastUtil.showShort(e?.message)
                }
            }).launch()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back steps through the page's own history first and falls back to the default
            // handling only when there is none.
            if (mWebView!!.canGoBack()) {
                mWebView?.goBack()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else super.onKeyDown(keyCode, event)
    }

    override fun initClick() {

    }

    override fun onDestroy() {
        // The view is detached from its parent before destroy, and the field is cleared so later
        // null-safe calls do nothing.
        web_view_parent.removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    override fun createPresenter(): IPresenter<IView>? {
        return null
    }

    private inner class AndroidInterface {
        @JavascriptInterface
        fun quit() {
            val intent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
            // setPackage limits the broadcast to receivers inside this app.
            intent.setPackage(this@WebTitleActivity.packageName)
            sendBroadcast(intent)
        }

        /**
         * 返回行程卡信息
         */
        @JavascriptInterface
        fun fycx(json: String) {
            mActivity.runOnUiThread {
                showLoadingDialog(getStringXml(R.string.loading), false)
                val tripCard = Gson().fromJson<TripCard>(json, TripCard::class.java)
                // capturePicture records the whole page, and drawing it onto a same-sized
                // ARGB_8888 bitmap gives the image saved as a JPEG named by the current time in
                // milliseconds.
                val bitmap = mWebView!!.capturePicture()
                val screenshot = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                bitmap.draw(Canvas(screenshot))
                val imgpath = "${FileUtil.externalFilesDir}/image/${System.currentTimeMillis()}.jpg"
                FileUtil.saveBitmap(screenshot, imgpath)
                tripCard.img = imgpath
                compression(tripCard)
            }
        }

        @JavascriptInterface
        fun savePicData(json: String?) {
            mActivity.runOnUiThread {
                // The JSON must have a src field, which is handed to DownloadSaveImg.
                val wayBillH5 = Gson().fromJson<WayBillH5>(json, WayBillH5::class.java)
                DownloadSaveImg.donwloadImg(mActivity, wayBillH5.src)
            }

        }

        @JavascriptInterface
        fun shareImage(base64Img: String?) {
            mActivity.runOnUiThread {
                try {
                    showLoadingDialog(getStringXml(R.string.loading), false)
                    // Any failure in decoding, saving or building the URI lands in the catch
                    // below, which shows the message and dismisses the dialog.
                    val decode = Base64.decode(base64Img, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    val imgpath = "${FileUtil.externalFilesDir}/image/${System.currentTimeMillis()}.png"
                    FileUtil.saveBitmap(bitmap, imgpath)
                    hideLoadingDialog()
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "image/*"
                        // FileProvider exposes the private file as a content URI. The authority
                        // string must match a provider declared for this app.
                        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider", File(imgpath)))
                    }
                    startActivity(Intent.createChooser(shareIntent, "磅单分享"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showShort(e.message)
                    hideLoadingDialog()
                }
            }
        }

    }
}
