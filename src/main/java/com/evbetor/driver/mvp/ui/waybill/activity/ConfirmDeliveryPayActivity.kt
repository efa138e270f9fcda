/*
 * Takes a waybill from the launching intent and lets the driver pay the confirm-delivery fee
 * through Alipay or WeChat, then moves on to ConfirmDeliveryMapActivity. The pay button runs
 * getPayMethodList, which loads payment channels and shows a selection dialog. The chosen channel
 * feeds getPayOrderInfo, which fetches the fee details, creates a pay order and hands its
 * orderString to the matching SDK. Alipay completion comes back through aliPayHandler, while
 * WeChat completion is expected as a "checkPayStatus" string on EventBus. Both paths end in
 * checkPayStatus, which opens the map screen and finishes this one.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.rxLifeScope
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnSelectedListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayInfoWeChat
import com.evbetor.driver.mvp.model.entity.PayMethod
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.ui.dialog.SelectPaymentMethodDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class ConfirmDeliveryPayActivity : BaseActivity1() {
    companion object {
        /**
         * Value of Message.what that tags an Alipay result, so handleMessage can tell it from
         * other messages.
         */
        private const val SDK_PAY_FLAG = 256
    }

    /**
     * Set from the intent's "wayBillH5" extra. It is read when building the pay order and passed
     * on to the map screen, so getBundleExtras must run before either.
     */
    private lateinit var wayBillH5: WayBillH5

    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if extras are null or lack the parcel, so the screen cannot open without a
        // waybill.
        wayBillH5 = extras?.getParcelable("wayBillH5")!!
    }

    override fun onDestroy() {
        // Pairs with the register call in initViewAndData, so a destroyed activity stops receiving
        // string events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_delivery_pay
    }

    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("支付")
        val activity = this
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { activity.finish() }

        EventBus.getDefault().register(this)

        findViewById<QMUILinearLayout>(R.id.ll_info).radius = resources.getDimensionPixelSize(R.dimen.dp_10)
        findViewById<QMUIRoundButton>(R.id.btn_pay).setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btn_pay).setOnClickListener {
            getPayMethodList()
        }
    }

    private fun getPayMethodList() {
        // The four blocks are the request body, an error handler that toasts the message, a start
        // block that shows a non-cancelable loading dialog, and a final block that hides it.
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/v1/app/pay/loadPlatformMerchantChannel")
                .toParser(object : BaseResponseParser<List<PayMethod>>() {})
                .await()
            // The dialog appears only after the list arrives, and picking a PayMethod starts the
            // second request chain.
            SelectPaymentMethodDialog(getMActivity(), list).apply {
                show()
                setOnSelectedListener(object : OnSelectedListener<PayMethod> {
                    override fun onSelected(t: PayMethod) {
                        getPayOrderInfo(t)
                    }
                })
            }
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

     fun getPayOrderInfo(payMethod: PayMethod) {
        rxLifeScope.launch({
            // Two requests run in order. The fee details come first, and their paymentCategory and
            // offPrice go unchanged into serviceCode and totalAmount for the order-creation
            // request.
            val infoMap = RxBaseHttp.postJson("/v1/app/pay/loadConfirmDeliveryGoods")
                .toParser(object : BaseResponseParser<HashMap<String, Any>>() {})
                .await()
            val params = HashMap<String, Any?>()
            params["transBillNo"] = wayBillH5.transBillNo
            params["serviceCode"] = infoMap["paymentCategory"]
            params["totalAmount"] = infoMap["offPrice"]
            // Any noticeType other than "con", including null, yields "RECEIVE".
            params["rsType"] = if (wayBillH5.noticeType.equals("con")) "SEND" else "RECEIVE"

            val sceneInfo = HashMap<String, Any?>()
            sceneInfo["deviceId"] = DeviceUtils.getAndroidID()
            sceneInfo["payChannel"] = payMethod.channel
            sceneInfo["payWay"] = payMethod.payWay
            sceneInfo["paySource"] = "app"
            sceneInfo["payIndustry"] = "confirmDeliveryPaymentNotice"
            params["sceneInfo"] = sceneInfo

            val payInfo = RxBaseHttp.postJson("/v1/app/pay/createConfirmDeliveryPayOrder")
                .addAll(params)
                .toParser(object : BaseResponseParser<PayInfo>() {})
                .await()
            // A payWay other than "alipay" or "wechat" matches no branch, so the order is created
            // but no payment starts.
            when (payMethod.payWay) {
                "alipay" -> {
                    // payV2 blocks until the Alipay flow returns, so it runs on a worker thread.
                    // Its result is posted through aliPayHandler so that navigation happens on the
                    // main thread.
                    Thread {
                        // 构造PayTask 对象
                        val alipay = PayTask(getMActivity())
                        // 调用支付接口，获取支付结果
                        val result = alipay.payV2(payInfo.orderString, true)
                        val msg = Message().apply {
                            what = SDK_PAY_FLAG
                            obj = result
                        }
                        aliPayHandler.sendMessage(msg)
                    }.start()
                }
                "wechat" -> {
                    // Here orderString is parsed as a JSON object, unlike the Alipay branch, which
                    // passes it as-is. Its fields map one-to-one onto PayReq, with timestamp
                    // turned into text.
                    val payInfoWeChat = Gson().fromJson<PayInfoWeChat>(payInfo.orderString, PayInfoWeChat::class.java)
                    val msgApi = WXAPIFactory.createWXAPI(getMActivity(), "WECHAT_APP_ID_PLACEHOLDER")
                    msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER")
                    val request = PayReq()
                    request.appId = payInfoWeChat.appid
                    request.partnerId = payInfoWeChat.partnerid
                    request.prepayId = payInfoWeChat.prepayid
                    request.packageValue = payInfoWeChat.packageX
                    request.nonceStr = payInfoWeChat.noncestr
                    request.timeStamp = payInfoWeChat.timestamp.toString()
                    request.sign = payInfoWeChat.sign
                    // Nothing here waits for WeChat's reply; this screen leaves only when a
                    // "checkPayStatus" event arrives.
                    msgApi.sendReq(request)
                }
            }
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }


    @SuppressLint("HandlerLeak")
    private val aliPayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only SDK_PAY_FLAG messages act. The result in obj is not read, so every Alipay
            // outcome leads to checkPayStatus.
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    checkPayStatus()
                }
            }
        }
    }

    /**
     * MAIN mode runs this on the main thread whichever thread posts. Any String on the default bus
     * arrives here, but only the exact text "checkPayStatus" acts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        if (TextUtils.equals(data, "checkPayStatus")) {
            checkPayStatus()
        }
    }

    private fun checkPayStatus() {
        // No status request is made: the same waybill is forwarded, and finish removes the pay
        // screen so Back does not return to it.
        startActivity(Intent(getMActivity(), ConfirmDeliveryMapActivity::class.java).apply {
            putExtra("wayBillH5", wayBillH5)
        })
        finish()
    }

}
