/*
 * Lets the driver pay an entered amount to the company passed in the launch extras. The pay button
 * first checks the amount, then loads the platform's payment channels into a dialog, and the
 * chosen channel drives creation of a manual pay order. The order's orderString goes to the Alipay
 * SDK on a worker thread, or is parsed into a WeChat PayReq. Both completion routes, the Alipay
 * handler message and a "checkPayStatus" EventBus string, end in checkPayStatus, which posts a
 * refresh and closes the screen.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.rxLifeScope
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnSelectedListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayInfoWeChat
import com.evbetor.driver.mvp.model.entity.PayMethod
import com.evbetor.driver.mvp.ui.dialog.SelectPaymentMethodDialog
import kotlinx.android.synthetic.main.activity_manual_payment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 交费详情
 */
class ManualPaymentActivity : BaseActivity1() {

    companion object {
        /**
         * Message code the Alipay worker thread sends to aliPayHandler; messages with any other
         * what are ignored.
         */
        private const val SDK_PAY_FLAG: Int = 0x100
    }

    private lateinit var clientId: String
    private lateinit var innerTag: String
    private lateinit var goodsNo: String
    private lateinit var companyName: String
    private lateinit var carNo: String


    /**
     * Created during construction on the main thread, so the Alipay result posted from the worker
     * thread is handled on the UI thread, where finish is called.
     */
    @SuppressLint("HandlerLeak")
    private val aliPayHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_PAY_FLAG) {
                checkPayStatus()
            }
        }
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Every extra is required: null extras or a missing key makes !! throw. After this line
        // extras is smart-cast to non-null, so the later lines drop the safe call.
        carNo = extras?.getString("carNo")!!
        clientId = extras.getString("clientId")!!
        innerTag = extras.getString("innerTag")!!
        goodsNo = extras.getString("goodsNo")!!
        companyName = extras.getString("companyName")!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manual_payment
    }

    override fun initViewAndData() {
        top_bar.setTitle("交费详情")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }

        // onDestroy unregisters, so onEvent receives strings only while this screen exists.
        EventBus.getDefault().register(this)

        tv_company_name.text = companyName

        btn_pay.setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        btn_pay.setOnClickListener {
            // An empty amount stops here and shows the field's hint as the message; no other check
            // on the text is made in this method.
            if (et_amount_money.text.toString().isEmpty()) {
                ToastUtil.showShort(et_amount_money.hint.toString())
                return@setOnClickListener
            }
            getPayMethodList()
        }
    }

    /**
     * 获取可用支付方式
     */
    private fun getPayMethodList() {
        // The lambdas are the body, the error handler showing msgDesc, the start action showing
        // the loading dialog, and the end action hiding it.
        rxLifeScope.launch({
            val payMethodList = RxBaseHttp.postJson("/v1/app/pay/loadPlatformMerchantChannel")
                .toParser(object : BaseResponseParser<List<PayMethod>>() {}).await()
            val selectPaymentMethodDialog = SelectPaymentMethodDialog(mActivity, payMethodList)
            selectPaymentMethodDialog.show()
            // The dialog passes the picked PayMethod on, which starts a second request to create
            // the order.
            selectPaymentMethodDialog.setOnSelectedListener(object : OnSelectedListener<PayMethod> {
                override fun onSelected(t: PayMethod) {
                    getPayOrderInfo(t) // 获取订单信息
                }
            })
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, { hideLoadingDialog() })
    }

    private fun getPayOrderInfo(payMethod: PayMethod) {
        rxLifeScope.launch({
            // The amount is read when the order is built, and the same text is sent as both
            // totalAmount and the single sub-order's amount.
            val amountMoney = et_amount_money.text.toString()
            val remark = et_remarks.text?.toString() ?: ""
            // The comment joins carNo and remark with "|", e.g. "A1" and "x" give "A1|x", and an
            // empty remark gives "A1|".
            val param = hashMapOf(
                "totalAmount" to amountMoney,
                "newApp" to false,
                "combinePayer" to HashMap<String, Any>(),
                "receive" to hashMapOf(
                    "receiveUser" to companyName,
                    "receiveUserCode" to clientId,
                    "receiveUserType" to 1
                ),
                "sceneInfo" to hashMapOf(
                    "payWay" to payMethod.payWay,
                    "payChannel" to payMethod.channel,
                    "deviceId" to DeviceUtils.getAndroidID(),
                    "payIndustry" to "dzPaymentNotice"
                ),
                "subOrders" to arrayListOf(
                    hashMapOf(
                        "amount" to amountMoney,
                        "goodsComment" to carNo + "|" + remark,
                        "goodsNo" to goodsNo,
                        "paymentCategory" to "100001",
                        "categoriesTree" to "100001"
                    )
                )
            )
            // clientId and innerTag are sent as top-level fields beside the nested param map. The
            // response's orderString carries the payload for the chosen payWay.
            val payInfo = RxBaseHttp.postJson("/v1/app/pay/createManualPayOrder")
                .add("clientId", clientId)
                .add("innerTag", innerTag)
                .add("param", param)
                .toParser(object : BaseResponseParser<PayInfo>() {}).await()
            // Only "alipay" and "wechat" are handled; for any other payWay the order is created
            // but no payment is launched.
            when (payMethod.payWay) {
                "alipay" -> { // 支付宝支付
                    // payV2 blocks until the Alipay flow returns, so it runs off the main thread
                    // and reports back with SDK_PAY_FLAG and the result in obj.
                    Thread {
                        val payV2 = PayTask(mActivity).payV2(payInfo.orderString, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = payV2
                        aliPayHandler.sendMessage(msg)
                    }.start()
                }

                "wechat" -> { // 微信支付
                    // orderString is JSON whose fields map onto the PayReq fields below; timestamp
                    // is converted to the string PayReq takes.
                    val payInfoWeChat = Gson().fromJson(payInfo.orderString, PayInfoWeChat::class.java)

                    val msgApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID")
                    msgApi.registerApp("YOUR_WECHAT_APP_ID")

                    val request = PayReq()
                    request.appId = payInfoWeChat.appid
                    request.partnerId = payInfoWeChat.partnerid
                    request.prepayId = payInfoWeChat.prepayid
                    request.packageValue = payInfoWeChat.packageX
                    request.nonceStr = payInfoWeChat.noncestr
                    request.timeStamp = payInfoWeChat.timestamp.toString()
                    request.sign = payInfoWeChat.sign

                    // The payment result is not returned here; this screen reacts only to the
                    // "checkPayStatus" string handled by onEvent.
                    msgApi.sendReq(request)
                }
            }
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, { hideLoadingDialog() })
    }

    /**
     * 收到支付结果通知后检查支付状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        // Other strings on the bus are ignored, including the "refreshWaybillDetail" this class
        // posts itself.
        if (TextUtils.equals(data, "checkPayStatus")) {
            checkPayStatus() // 检查支付状态
        }
    }

    /**
     * 交费成功后刷新
     */
    private fun checkPayStatus() {
        // Posted before finish, so that subscribers to "refreshWaybillDetail" can reload as this
        // screen closes.
        EventBus.getDefault().post("refreshWaybillDetail") // 刷新运单详情
        finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
