/*
 * Builds request maps from the waybill data, the device's Android ID and the current location held
 * by the view, sends them through the model with addSubscribe, and passes the results back to the
 * view. The check-point lookup hands its data to view.showCheckPoint. Check-in hides the loading
 * dialog and asks the view to reload. The two payment methods turn a flat caller map into one
 * nested request and hand the returned PayInfo to view.startWXPay. The view's noticeType decides
 * both the sign types and the business type. Failures hide the loading dialog and show the first
 * error message.
 */
package com.evbetor.driver.mvp.presenter

import android.text.TextUtils
import com.blankj.utilcode.util.DeviceUtils
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.contract.WaybillDetailContract
import com.evbetor.driver.mvp.model.WaybillDetailModel
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.ui.dialog.THDialog

class WaybillDetailPresenter(waybillDetailModel: WaybillDetailModel) : BasePresenter<WaybillDetailContract.IWaybillDetailView, WaybillDetailModel>(waybillDetailModel), WaybillDetailContract.IWaybillDetailPresenter {

    override fun getCheckPoint() {
        val map = HashMap<String, Any?>()
        map["corpSocialCreditCode"] = view.getWayBillH5().socialCreditCode
        map["code"] = view.getWayBillH5().materialCode
        // A noticeType of exactly "con" selects sign types 2 and 3. Any other value, null
        // included, selects 1 and 3, because TextUtils.equals(null, "con") is false.
        if (TextUtils.equals(view.getWayBillH5().noticeType, "con"))
            map["signTypes"] = intArrayOf(2, 3)
        else
            map["signTypes"] = intArrayOf(1, 3)
        // This method never shows the loading dialog itself. Only the failure path dismisses it.
        addSubscribe(mModel.getCheckPoint(map), object : BaseObserver<BaseResult<CheckPoint>>() {
            override fun onSuccess(t: BaseResult<CheckPoint>?) {
                view.showCheckPoint(t?.data)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                // The message dialog opens on the current top activity rather than a stored
                // context. Both of its button callbacks are empty.
                THDialog(AppManager.getTopActivity())
                        .setTitle("提示")
                        .setMessage(msg[0])
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onNoListener() {
                            }

                            override fun onYesListenr() {
                            }
                        })
                        .showDialog()
            }
        })
    }

    override fun ordinaryCheckIn(signPointId: String?) {
        val map = HashMap<String, Any?>()
        // The Android ID identifies the device in the check-in request. The payment requests send
        // the same value inside sceneInfo.
        map["deviceId"] = DeviceUtils.getAndroidID()
        map["transBillNo"] = view.getWayBillH5().transBillNo
        map["longitude"] = view.getCurrentLatLng().longitude
        map["latitude"] = view.getCurrentLatLng().latitude
        map["sourceSocialCode"] = view.getWayBillH5().socialCreditCode
        map["signPointId"] = signPointId
        // innerTag is always sent as "0" for check-in.
        map["innerTag"] = "0"
        map["offlineBill"] = view.getWaybill().offlineBill
        // This uses the same "con" test as getCheckPoint, so a notice that asks for sign types 2
        // and 3 checks in as SELL, and every other notice checks in as PURCHASE.
        if (TextUtils.equals(view.getWayBillH5().noticeType, "con"))
            map["businessTypeEnum"] = "SELL"
        else
            map["businessTypeEnum"] = "PURCHASE"
        addSubscribe(mModel.ordinaryCheckIn(map), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                view.hideLoadingDialog()
                ToastUtil.showShort("签到成功")
                // The view reloads only after a successful check-in, so a failed attempt leaves
                // the shown data unchanged.
                view.refreshData()
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Reshapes the caller's flat map into clientId, innerTag and a nested param. For example,
     * map["amount"] ends up at param.subOrders[0].amount, and map["receiveUser"] at
     * param.receive.receiveUser.
     */
    override fun getDzPayInfo(map: HashMap<String, Any>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        val param = HashMap<String, Any?>()
        val receive = HashMap<String, Any?>()
        val subOrder = HashMap<String, Any?>()
        val sceneInfo = HashMap<String, Any?>()
        val subOrders = ArrayList<Any>()
        val map1 = HashMap<String, Any?>()

        map1["clientId"] = map["clientId"]
        map1["innerTag"] = map["innerTag"]
        // The child maps are attached before they are filled. This works because map1 holds
        // references to them, so the later puts still reach the request.
        map1["param"] = param
        param["totalAmount"] = map["totalAmount"]
        param["receive"] = receive

        param["sceneInfo"] = sceneInfo
        param["subOrders"] = subOrders
        param["newApp"] = false
        param["combinePayer"] = HashMap<String, Any>()

        receive["receiveUser"] = map["receiveUser"]
        receive["receiveUserCode"] = map["receiveUserCode"]
        receive["receiveUserType"] = map["receiveUserType"]

        sceneInfo["payWay"] = map["payWay"]
        sceneInfo["deviceId"] = DeviceUtils.getAndroidID()
        sceneInfo["payIndustry"] = "dzPaymentNotice"
        sceneInfo["payChannel"] = map["payChannel"]
        sceneInfo["networkIP"] = map["networkIP"]

        subOrder["amount"] = map["amount"]
        subOrder["goodsComment"] = map["goodsComment"]
        subOrder["goodsNo"] = map["goodsNo"]
        // paymentCategory and categoriesTree are fixed values in this request and are not taken
        // from the caller's map.
        subOrder["paymentCategory"] = "100001"
        subOrder["categoriesTree"] = "100001"

        subOrders.add(subOrder)

        // Only map1 is sent, so any caller key not copied above is dropped.
        addSubscribe(mModel.getDzPayInfo(map1), object : BaseObserver<BaseResult<PayInfo>>() {
            override fun onSuccess(t: BaseResult<PayInfo>?) {
                view.hideLoadingDialog()
                // The result's data is forced non-null before it is passed to the payment screen.
                view.startWXPay(t?.data!!)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Builds exactly the same nested request as getDzPayInfo, including the payIndustry value. The
     * only difference is that it goes through mModel.getSupplementaryPayInfo.
     */
    override fun getSupplementaryPayInfo(map: HashMap<String, Any>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        val param = HashMap<String, Any?>()
        val receive = HashMap<String, Any?>()
        val subOrder = HashMap<String, Any?>()
        val sceneInfo = HashMap<String, Any?>()
        val subOrders = ArrayList<Any>()
        val map1 = HashMap<String, Any?>()

        map1["clientId"] = map["clientId"]
        map1["innerTag"] = map["innerTag"]
        map1["param"] = param
        param["totalAmount"] = map["totalAmount"]
        param["receive"] = receive

        param["sceneInfo"] = sceneInfo
        param["subOrders"] = subOrders
        param["newApp"] = false
        param["combinePayer"] = HashMap<String, Any>()

        receive["receiveUser"] = map["receiveUser"]
        receive["receiveUserCode"] = map["receiveUserCode"]
        receive["receiveUserType"] = map["receiveUserType"]

        sceneInfo["payWay"] = map["payWay"]
        sceneInfo["deviceId"] = DeviceUtils.getAndroidID()
        sceneInfo["payIndustry"] = "dzPaymentNotice"
        sceneInfo["payChannel"] = map["payChannel"]
        sceneInfo["networkIP"] = map["networkIP"]

        subOrder["amount"] = map["amount"]
        subOrder["goodsComment"] = map["goodsComment"]
        subOrder["goodsNo"] = map["goodsNo"]
        subOrder["paymentCategory"] = "100001"
        subOrder["categoriesTree"] = "100001"

        subOrders.add(subOrder)

        addSubscribe(mModel.getSupplementaryPayInfo(map1), object : BaseObserver<BaseResult<PayInfo>>() {
            override fun onSuccess(t: BaseResult<PayInfo>?) {
                view.hideLoadingDialog()
                view.startWXPay(t?.data!!)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }


}
