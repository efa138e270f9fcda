/*
 * Builds a payment request from the view's pay data plus device details, sends it through the
 * model, and hands the returned PayInfo to the view so it can start paying. Both methods show a
 * loading dialog before the request and hide it in either callback. On error, the first message is
 * shown as a short toast. getNotificationPayInfo sends the same request with an extra serviceId,
 * through a different model call.
 */
package com.evbetor.driver.mvp.presenter

import com.blankj.utilcode.util.DeviceUtils
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.PayContract
import com.evbetor.driver.mvp.model.PayModel
import com.evbetor.driver.mvp.model.entity.PayInfo

import java.util.HashMap

/**
 * 描述: 支付式样
 */
class PayPresenter(payModel: PayModel) : BasePresenter<PayContract.IPayPwdView, PayModel>(payModel),
    PayContract.IPayPresenter {

    /**
     * Each field is read from getPayData() when the request is built, so the request reflects the
     * view's current state. totalAmount is taken from offPrice.
     */
    override fun getPayInfo() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param: HashMap<String, Any?> = HashMap()
        param["serviceCode"] = getView().getPayData().paymentCategory
        param["totalAmount"] = getView().getPayData().offPrice
        param["newApp"] = true

        // Device and channel details go in a separate string map, which is nested inside the outer
        // request under the "sceneInfo" key. deviceId is the Android ID reported by DeviceUtils.
        val sceneInfo: HashMap<String, String?> = HashMap()
        sceneInfo["ipAddress"] = getView().getPayData().networkIP
        sceneInfo["deviceId"] = DeviceUtils.getAndroidID()
        sceneInfo["payChannel"] = getView().getPayData().channel
        sceneInfo["payWay"] = getView().getPayData().payWay
        sceneInfo["paySource"] = "app"
        sceneInfo["payIndustry"] = "123"
        param["sceneInfo"] = sceneInfo

        addSubscribe(
            mModel.getPayInfo(param),
            object : BaseObserver<BaseResult<PayInfo>>() {
                // The dialog is hidden before startPay runs. The view receives the data field,
                // which is null if either the result or its data is null.
                override fun onSuccess(t: BaseResult<PayInfo>?) {
                    getView().hideLoadingDialog()
                    getView().startPay(t?.data)
                }

                override fun onError(vararg msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }

            })
    }

    /**
     * The request matches getPayInfo's except for the added serviceId. Keep the shared fields of
     * the two builders in step when changing either one.
     */
    override fun getNotificationPayInfo() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param: HashMap<String, Any?> = HashMap()
        param["serviceCode"] = getView().getPayData().paymentCategory
        param["totalAmount"] = getView().getPayData().offPrice
        param["newApp"] = true
        param["serviceId"] = getView().getPayData().serviceId

        val sceneInfo: HashMap<String, String?> = HashMap()
        sceneInfo["ipAddress"] = getView().getPayData().networkIP
        sceneInfo["deviceId"] = DeviceUtils.getAndroidID()
        sceneInfo["payChannel"] = getView().getPayData().channel
        sceneInfo["payWay"] = getView().getPayData().payWay
        sceneInfo["paySource"] = "app"
        sceneInfo["payIndustry"] = "123"
        param["sceneInfo"] = sceneInfo

        addSubscribe(
            mModel.getNotificationPayInfo(param),
            object : BaseObserver<BaseResult<PayInfo>>() {
                override fun onSuccess(t: BaseResult<PayInfo>?) {
                    getView().hideLoadingDialog()
                    getView().startPay(t?.data)
                }

                // The toast uses only the first error message. The dialog is hidden first, so it
                // does not stay on screen after a failed request.
                override fun onError(vararg msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }

            })
    }

}
