/*
 * Shows a web page for a voice or SMS notice, chosen by the "type" extra, inside an X5 web view,
 * and lets that page drive navigation and payment. The page calls the AndroidInterface methods
 * through the JavaScript object qy. newPayData stores the parsed PayData and asks the presenter
 * for pay info, which comes back through startPay. startPay hands the order string either to
 * Alipay on a worker thread or to the WeChat API. The Alipay result returns through aliPayHandler,
 * while WeChat completion arrives as a "checkPayStatus" string on EventBus; both paths end in
 * checkPayStatus, which calls the page's own function with the saved combineOrderNo.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.TbsCoreSettings
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.PayContract.IPayPwdView
import com.evbetor.driver.mvp.model.PayModel
import com.evbetor.driver.mvp.model.entity.PayData
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayInfoWeChat
import com.evbetor.driver.mvp.presenter.PayPresenter

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_notification.*

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通知
 */
class NotificationActivity : BaseActivity<IPayPwdView, PayPresenter>(), IPayPwdView {

    /**
     * Created in initViewAndData and added to web_view_parent; onDestroy destroys it and sets it
     * back to null.
     */
    private var mWebView: X5WebView? = null

    private var type: String? = null
    /**
     * Set by startPay from the returned PayInfo and later passed to the page by checkPayStatus; it
     * stays null until pay info has arrived.
     */
    private var combineOrderNo: String? = null

    override fun getBundleExtras(extras: Bundle?) {
        // initViewAndData uses this for the title and for the url's type parameter; any value
        // other than the two it handles leaves the title unset.
        type = extras?.getString("type")
    }

    override fun initViewAndData() {
        setFullScreen()
        if (type == "voiceNotice") {
            top_bar.setTitle("电话通知")
        } else if (type == "smsNotice") {
            top_bar.setTitle("短信通知")
        }
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        // Registering lets onEvent receive the "checkPayStatus" string; onDestroy undoes it.
        EventBus.getDefault().register(this)

        val layout = rl_status_bar
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        // Sizes the placeholder to the real status bar height, because the screen is set to full
        // screen.
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusbarHeight)

        // Joins the "h5URL" domain with driver/inform/index and query parameters for the bearer
        // token, the type and the user name; a null type or user name is written as the text null.
        val loadUrl = String.format(
            "%sdriver/inform/index?token=Bearer %s&type=%s&phone=%s",
            RetrofitUrlManager.getInstance().fetchDomain("h5URL"),
            UserManager.getInstance().user.access_token,
            type,
            UserManager.getInstance().user.user_name?.username
        )

        val map = HashMap<String, Any>()
        map[TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER] = true
        map[TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE] = true
        // The X5 core settings are applied before the X5WebView below is created.
        QbSdk.initTbsSettings(map)

        //WebView配置
        mWebView = X5WebView(applicationContext, null)
        web_view_parent.addView(
            mWebView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The bridge is registered before loadUrl, so the page's script can reach qy from its
        // first run.
        mWebView?.addJavascriptInterface(AndroidInterface(), "qy")
        mWebView?.loadUrl(loadUrl)

        progressBar.show()
        progressBar.setColor(ContextCompat.getColor(mActivity, R.color.color_main))
        // Below 100 the bar shows the percentage; at 100 the whole top area holding the bar is
        // hidden.
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                if (newProgress >= 100) {
                    ll_top.visibility = View.GONE
                } else {
                    progressBar.setWebProgress(newProgress)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification
    }

    override fun createPresenter(): PayPresenter {
        return PayPresenter(PayModel())
    }

    /**
     * Filled by newPayData from the page's JSON; startPay reads payWay from it, and getPayData
     * returns it.
     */
    private var payData: PayData? = null

    override fun getPayData(): PayData {
        return payData!!
    }

    /**
     * These are the methods the page can call through qy; newPayData moves its work onto the UI
     * thread with runOnUiThread.
     */
    private inner class AndroidInterface {

        @JavascriptInterface
        fun goBack() {
            this@NotificationActivity.finish()
        }

        @JavascriptInterface
        fun goBackHome() {
            // Opens MainActivity and closes this screen.
            val intent = Intent(mActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        @JavascriptInterface
        fun quit() {
            // Setting the package limits delivery of this broadcast to receivers inside this app.
            val intent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
            intent.`package` = this@NotificationActivity.packageName
            sendBroadcast(intent)
        }

        @JavascriptInterface
        fun newPayData(json: String) {
            mActivity.runOnUiThread {
                // Parses the page's JSON first, so the presenter call that follows sees the new
                // payData; the result comes back through startPay.
                payData = Gson().fromJson(json, PayData::class.java)
                mPresenter?.getNotificationPayInfo()
            }
        }
    }

    /**
     * payWay picks the channel, "alipay" or "wechat"; any other value, or a null payData, only
     * saves combineOrderNo.
     */
    override fun startPay(payInfo: PayInfo?) {
        combineOrderNo = payInfo?.combineOrderNo
        if (payData?.payWay == "alipay") {
            // payV2 returns only when the Alipay flow ends, so it runs on its own thread and
            // reports back through aliPayHandler.
            val alipay = Runnable {
                val payTask = PayTask(mActivity)
                val result = payTask.payV2(payInfo?.orderString, true)
                val msg = Message()
                // The result is attached to the message, but handleMessage checks only the what
                // tag.
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                aliPayHandler.sendMessage(msg)
            }
            val alipayThread = Thread(alipay)
            alipayThread.start()
        } else if (payData?.payWay == "wechat") {
            // For WeChat the order string is itself JSON; its fields are copied into a PayReq, and
            // completion is picked up later by onEvent.
            val payInfoWx = Gson().fromJson(payInfo?.orderString, PayInfoWeChat::class.java)
            val mIWXAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID")
            mIWXAPI.registerApp("YOUR_WECHAT_APP_ID")
            val request = PayReq()
            request.appId = payInfoWx.appid
            request.partnerId = payInfoWx.partnerid
            request.prepayId = payInfoWx.prepayid
            request.packageValue = payInfoWx.packageX
            request.nonceStr = payInfoWx.noncestr
            request.timeStamp = payInfoWx.timestamp.toString()
            request.sign = payInfoWx.sign
            mIWXAPI.sendReq(request)
        }
    }

    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs
     * handleMessage on the main thread.
     */
    private val aliPayHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_PAY_FLAG) {
                checkPayStatus()
            }
        }
    }

    /**
     * Delivered on the main thread; any other string posted on EventBus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        if (TextUtils.equals(data, "checkPayStatus")) {
            checkPayStatus()
        }
    }

    private fun checkPayStatus() {
        // Runs the page's checkPayStatus function, e.g. javascript:checkPayStatus('A1') for order
        // A1; before startPay has run it passes the text null.
        mWebView?.loadUrl("javascript:checkPayStatus('$combineOrderNo')")
    }

    override fun initClick() {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the web view's history first and leaves the screen only when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView!!.canGoBack()) {
            mWebView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Unregisters first, then detaches the web view before destroying it and drops the
        // reference.
        EventBus.getDefault().unregister(this)
        web_view_parent.removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    companion object {
        private const val SDK_PAY_FLAG = 256
    }
}
