/*
 * Lets a driver pay a fee. It shows the amount, payee and remark passed in the launching Bundle,
 * and when the pay button is tapped it fetches the platform's payment channels. It then creates a
 * payment order for the channel picked in SelectPaymentMethodDialog. The server's orderString goes
 * either to the Alipay SDK on a worker thread or into a WeChat PayReq. Completion comes back
 * through aliPayHandler or as a "checkPayStatus" string on EventBus, and both paths end in
 * checkPayStatus. The lateinit fields read by every later step are filled only in getBundleExtras.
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

import kotlinx.android.synthetic.main.activity_dz_payment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class DzPaymentActivity : BaseActivity1() {

    private lateinit var carNo: String
    private lateinit var clientId: String
    private lateinit var goodsNo: String
    private lateinit var amount: String
    private lateinit var companyName: String

    /**
     * Every extra is required: a null bundle or any missing key throws at its !!. Once the first
     * line's !! succeeds, bundle is smart-cast to non-null, so the later lines call it without ?.
     */
    override fun getBundleExtras(bundle: Bundle?) {
        carNo = bundle?.getString("carNo")!!
        clientId = bundle.getString("clientId")!!
        innerTag = bundle.getString("innerTag")!!
        goodsNo = bundle.getString("goodsNo")!!
        companyName = bundle.getString("companyName")!!
        paymentId = bundle.getString("paymentId")!!
        paymentName = bundle.getString("paymentName")!!
        amount = bundle.getString("amount")!!
    }

    /**
     * These are assigned in getBundleExtras like the fields above. paymentName becomes the
     * on-screen remark and the second half of goodsComment, and innerTag is sent with the order
     * request.
     */
    private lateinit var paymentName: String
    private lateinit var paymentId: String
    private lateinit var innerTag: String

    override fun getLayoutId(): Int {
        return R.layout.activity_dz_payment
    }

    override fun initViewAndData() {
        top_bar.setTitle("交费详情")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        // Registered here and unregistered in onDestroy, so onEvent receives strings only between
        // those two calls.
        EventBus.getDefault().register(this)
        tv_amount_money.text = amount
        tv_remarks.text = paymentName
        tv_company_name.text = companyName
        btn_pay.setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        btn_pay.setOnClickListener {
            getPayMethodList()
        }
    }


    /**
     * Loads the channel list with the loading dialog shown, and shows any failure's msgDesc as a
     * toast. The payment order is created only after the user picks a channel in the dialog.
     */
    private fun getPayMethodList() {
        rxLifeScope.launch({
            val payMethodList = RxBaseHttp.postJson("/v1/app/pay/loadPlatformMerchantChannel")
                .toParser(object : BaseResponseParser<List<PayMethod>>() {})
                .await()

            val selectPaymentMethodDialog = SelectPaymentMethodDialog(mActivity, payMethodList)
            selectPaymentMethodDialog.show()
            // The listener is attached after show(), which is safe because a pick can only come
            // from later user input.
            selectPaymentMethodDialog.setOnSelectedListener(object : OnSelectedListener<PayMethod> {
                override fun onSelected(t: PayMethod) {
                    getPayOrderInfo(t)
                }
            })
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**
     * 获取支付订单
     */
    fun getPayOrderInfo(item: PayMethod) {

        // The four lambdas are the request body, the error handler, the start hook that shows the
        // loading dialog and the finally hook that hides it.
        rxLifeScope.launch({

            // The same amount string is used as totalAmount and as the single sub-order amount,
            // and clientId is used both as the top-level field and as receiveUserCode.
            // goodsComment joins carNo and paymentName with a bar, so "A1" and "Fee" give
            // "A1|Fee".
            val str = RxBaseHttp.postJson("/v1/app/pay/createDzPayOrder")
                .add("clientId", clientId)
                .add("innerTag", innerTag)
                .add("param", hashMapOf(
                    Pair<String, Any>("totalAmount", amount),
                    Pair<String, Any>("newApp", false),
                    Pair<String, Any>("combinePayer", HashMap<String, Any>()),
                    Pair<String, Any>(
                        "receive", hashMapOf(
                            Pair<String, Any>("receiveUser", companyName),
                            Pair<String, Any>("receiveUserCode", clientId),
                            Pair<String, Any>("receiveUserType", 1)
                        )
                    ),
                    Pair<String, Any>(
                        "sceneInfo", hashMapOf(
                            Pair<String, Any?>("payWay", item.payWay),
                            Pair<String, Any?>("payChannel", item.channel),
                            Pair<String, Any>("deviceId", DeviceUtils.getAndroidID()),
                            Pair<String, Any>("payIndustry", "dzPaymentNotice")
                        )
                    ),
                    Pair<String, Any>(
                        "subOrders", arrayListOf(
                            hashMapOf(
                                Pair<String, Any>("amount", amount),
                                Pair<String, Any>("goodsComment", "${carNo}|${paymentName}"),
                                Pair<String, Any>("goodsNo", goodsNo),
                                Pair<String, Any>("paymentCategory", "100001"),
                                Pair<String, Any>("categoriesTree", "100001"),
                            )
                        )
                    ),
                ))
                .toParser(object : BaseResponseParser<PayInfo>() {})
                .await()

            // Only "alipay" and "wechat" have a client step. For any other payWay the order is
            // still created, and the finally hook still hides the loading dialog.
            when (item.payWay) {
                "alipay" -> {

                    // payV2 blocks until the Alipay flow returns, so it runs off the main thread.
                    // Its result is posted to aliPayHandler instead of touching the activity from
                    // the worker.
                    Thread(Runnable {
                        val result: Map<String, String> = PayTask(mActivity).payV2(str.orderString, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        aliPayHandler.sendMessage(msg)
                    }).start()

                }

                "wechat" -> {
                    // For WeChat, orderString is a JSON object whose fields are copied one by one
                    // into PayReq. timestamp is converted because PayReq.timeStamp is a String.
                    val toJson = Gson().fromJson<PayInfoWeChat>(str.orderString, PayInfoWeChat::class.java)
                    val api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID")
                    api.registerApp("YOUR_WECHAT_APP_ID")
                    val req = PayReq()
                    req.appId = toJson.appid
                    req.partnerId = toJson.partnerid
                    req.prepayId = toJson.prepayid
                    req.packageValue = toJson.packageX
                    req.nonceStr = toJson.noncestr
                    req.timeStamp = toJson.timestamp.toString()
                    req.sign = toJson.sign
                    // sendReq only hands the request to WeChat and returns nothing about the
                    // outcome. This screen closes on the WeChat path only when "checkPayStatus"
                    // arrives in onEvent.
                    api.sendReq(req)
                }


            }

        }, {
            ToastUtil.showShort(it.msgDesc)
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
            when (msg.what) {

                // The branch acts on the flag alone, so whatever map payV2 returned, the waybill
                // refresh is posted and the screen closes.
                SDK_PAY_FLAG -> {
                    run {
                        // 支付宝回调处理
                        checkPayStatus()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        if (TextUtils.equals(data, "checkPayStatus")) {
            checkPayStatus()
        }
    }


    /**
     * 通知运单详情刷新并关闭页面
     */
    private fun checkPayStatus() {
        EventBus.getDefault().post("refreshWaybillDetail")
        finish()
    }


    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Tags Alipay result messages so handleMessage can tell them apart.
         */
        private const val SDK_PAY_FLAG = 256
    }
}
