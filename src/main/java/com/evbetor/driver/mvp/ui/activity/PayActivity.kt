/*
 * Hosts an H5 phone-call page in an X5 web view and runs its payments through Alipay or WeChat.
 * The page starts a payment by passing JSON to the "qy" bridge. That JSON is stored in payData,
 * and the presenter is asked for pay info, which comes back through startPay. After Alipay
 * returns, or after a "checkPayStatus" string is posted on EventBus, the page's checkPayStatus()
 * is called with the stored combined order number. The EventBus registration made in
 * initViewAndData is undone in onDestroy, which also detaches and destroys the web view.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.net.Uri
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
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.baselib.widget.WebProgress
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.contract.PayContract
import com.evbetor.driver.mvp.model.PayModel
import com.evbetor.driver.mvp.model.entity.PayData
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayInfoWeChat
import com.evbetor.driver.mvp.presenter.PayPresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class PayActivity : BaseActivity<PayContract.IPayPwdView, PayPresenter>(), PayContract.IPayPwdView {
    companion object {
        /**
         * The what code that ties the Alipay worker thread's message to aliPayHandler.
         */
        private const val SDK_PAY_FLAG = 256
    }

    private var payData: PayData? = null

    private var mWebView: X5WebView? = null

    /**
     * Set in startPay and read by checkPayStatus, so a status check reports the order of the most
     * recent payment.
     */
    private var combineOrderNo: String? = null

    /**
     * Built while the activity is constructed, so it posts to that thread's looper. Its callback
     * never reads the Alipay result in msg.obj; the page is asked to check the status instead.
     */
    private var aliPayHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == SDK_PAY_FLAG) {
                checkPayStatus()
            }
        }
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initViewAndData() {
        setFullScreen()

        findViewById<QMUITopBar>(R.id.top_bar).setTitle("电话叫号")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
                .setOnClickListener { finish() }

        EventBus.getDefault().register(this)

        val layout = findViewById<RelativeLayout>(R.id.rl_status_bar)
        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusbarHeight)

        // The domain is joined straight to "driver/ncall", so it must end with a slash. A null
        // username is formatted as "null". The "driver/ncall?token" part is what onKeyDown matches
        // to treat this as the entry page.
        val url = "%sdriver/ncall?token=Bearer %s&phone=%s".format(RetrofitUrlManager.getInstance().fetchDomain("h5URL"),
                UserManager.getInstance().user.access_token,
                UserManager.getInstance().user.user_name?.username
        )

        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        // The web view is created in code rather than in the layout and added to web_view_parent.
        // onDestroy removes it from the same container.
        mWebView = X5WebView(applicationContext, null)
        findViewById<FrameLayout>(R.id.web_view_parent).addView(mWebView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        mWebView?.addJavascriptInterface(AndroidInterface(), "qy")
        mWebView?.loadUrl(url)

        findViewById<WebProgress>(R.id.progressBar).show()
        findViewById<WebProgress>(R.id.progressBar).setColor(ContextCompat.getColor(mActivity, R.color.color_main))

        mWebView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // Once loading finishes, the whole ll_top container is hidden. Below 100, only the
                // bar's progress is updated.
                if (newProgress >= 100) {
                    findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE
                } else
                    findViewById<WebProgress>(R.id.progressBar).setWebProgress(newProgress)
            }
        })
    }

    /**
     * An empty number returns before any dialog is shown. Confirming starts ACTION_CALL, which
     * needs the CALL_PHONE permission requested in the bridge's call().
     */
    fun showTelDialog(tel: String) {
        if (TextUtils.isEmpty(tel)) {
            return
        }
        THDialog(this)
                .setTitle("提示")
                .setMessage("是否拨打$tel")
                .setCancel("取消")
                .setSubmit("拨打")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val intent = Intent(Intent.ACTION_CALL)
                        val data = Uri.parse("tel:$tel")
                        intent.data = data
                        startActivity(intent)
                    }

                    override fun onNoListener() {
                    }

                }).showDialog()
    }

    override fun initClick() {
    }

    override fun createPresenter(): PayPresenter {
        return PayPresenter(PayModel())
    }

    /**
     * Callers must wait until the page has sent payData through the bridge, because before that
     * the field is null and !! throws.
     */
    override fun getPayData(): PayData {
        return payData!!
    }

    /**
     * payWay is read from the page's payData, and a value other than "alipay" or "wechat" starts
     * nothing. In both cases orderString comes from the server response: for Alipay it is passed
     * as is, and for WeChat it is parsed as JSON into the request fields.
     */
    override fun startPay(payInfo: PayInfo?) {
        combineOrderNo = payInfo?.combineOrderNo
        val payWay = payData?.payWay

        if (payWay == "alipay") {
            // payV2 blocks until the user leaves the Alipay flow, so it runs on its own thread.
            // Its result goes back through aliPayHandler so that the web view is only called from
            // the handler's thread.
            Thread(Runnable {
                val alipay = PayTask(mActivity).payV2(payInfo?.orderString, true)
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = alipay
                aliPayHandler.sendMessage(msg)
            }).start()
        } else if (payWay == "wechat") {
            val gson = Gson()
            val wechatInfo = gson.fromJson(payInfo?.orderString, PayInfoWeChat::class.java)

            val mWxApi: IWXAPI = WXAPIFactory.createWXAPI(mActivity, "WECHAT_APP_ID_PLACEHOLDER")
            mWxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER")

            val request = PayReq()
            request.appId = wechatInfo.appid
            request.partnerId = wechatInfo.partnerid
            request.prepayId = wechatInfo.prepayid
            request.packageValue = wechatInfo.packageX
            request.nonceStr = wechatInfo.noncestr
            // PayReq takes the timestamp as a string, so the parsed number is converted here.
            request.timeStamp = wechatInfo.timestamp.toString() + ""
            request.sign = wechatInfo.sign
            mWxApi.sendReq(request)
        }
    }

    /**
     * This runs on the main thread, which lets a post from any thread safely call into the web
     * view. It reacts only to the exact string "checkPayStatus".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        if (TextUtils.equals(data, "checkPayStatus")) {
            checkPayStatus()
        }
    }

    private fun checkPayStatus() {
        // The order number is placed inside single quotes in the script, so a null value arrives
        // in the page as the text 'null'.
        mWebView?.loadUrl("javascript:checkPayStatus('$combineOrderNo')")
    }

    // Bridge exposed to the H5 page under the name "qy"
    inner class AndroidInterface {
        @JavascriptInterface
        fun goBack() {
            finish()
        }

        @JavascriptInterface
        fun call(tel: String) {
            XXPermissions.with(mActivity).permission(android.Manifest.permission.CALL_PHONE).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Only one permission is requested, so all being true means CALL_PHONE was
                    // granted.
                    if (all) {
                        showTelDialog(tel)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    ToastUtil.showShort("权限未获取")
                }
            })
        }


        @JavascriptInterface
        fun quit() {
            // Sent only to this app's own package, so just its receivers for this action get the
            // user-expired signal.
            val intent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
            intent.setPackage(packageName)
            sendBroadcast(intent)
        }

        @JavascriptInterface
        fun payData(json: String) {
            // The stored value is what getPayData() later hands back to the presenter.
            payData = Gson().fromJson(json, PayData::class.java)
            mPresenter?.getPayInfo()
        }
    }

    /**
     * Back is handed to the page's jumpTo() on every page except the entry ncall page. Only there,
     * or while the web view has no URL, does the default back, which closes the activity, apply.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.url?.contains("driver/call/payResult") == true) {
                mWebView!!.loadUrl("javascript:jumpTo()")
                true
            } else if (mWebView!!.url?.contains("driver/ncall?token") != false) {
                super.onKeyDown(keyCode, event)
            } else {
                mWebView!!.loadUrl("javascript:jumpTo()")
                true
            }

        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Undoes the registration made in initViewAndData so that EventBus no longer holds this
        // activity.
        EventBus.getDefault().unregister(this)

        findViewById<FrameLayout>(R.id.web_view_parent).removeAllViews()
        mWebView?.destroy()
        mWebView = null

        super.onDestroy()
    }
}
