/*
 * Loads the pound data for the waybill held by the view, then loads the form definition used to
 * display it, and uploads edited pound entries. getPoundData is the entry point. When it succeeds
 * it shows the pound data and then starts getFromData, so the loading dialog stays up until the
 * second request ends. A failure in either request hides the dialog and toasts the first error
 * message. uploadPoundData picks the single or batch endpoint by list size and closes the page
 * after a successful save.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.mvp.contract.AddPoundContract.IPoundPresenter
import com.evbetor.driver.mvp.contract.AddPoundContract.IPoundView
import com.evbetor.driver.mvp.contract.wayBillH5
import com.evbetor.driver.mvp.contract.wayBillMap
import com.evbetor.driver.mvp.model.AddPoundModel
import com.evbetor.driver.mvp.model.entity.FromData

class AddPoundPresenter(addPoundModel: AddPoundModel) :
    BasePresenter<IPoundView, AddPoundModel>(addPoundModel), IPoundPresenter {
    override fun getPoundData() {
        val map = HashMap<String, Any?>()
        map["transBillNo"] = view.wayBillH5.transBillNo
        // The view receives the pound data even when the response or its data is null, and
        // getFromData starts only after this first response succeeds.
        addSubscribe(mModel.getPoundData(map),
            object : BaseObserver<BaseResult<HashMap<String, Any?>>>() {
                override fun onSuccess(t: BaseResult<HashMap<String, Any?>>?) {
                    view.showPoundInfo(t?.data)
                    getFromData()
                }

                override fun onError(vararg msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }
            })
    }

    override fun getFromData() {
        val map = HashMap<String, Any?>()
        val wayBillH5 = view.wayBillH5
        val wayBillMap = view.wayBillMap
        map["sourceSocialCode"] = view.wayBillH5.socialCreditCode
        // The business type picks the form-definition key; any value other than PURCHASE, SELL or
        // ALLOCATE leaves functionKey out of the request entirely.
        when (wayBillH5.businessType) {
            "PURCHASE" -> {
                map["functionKey"] = "poundDetailForConsumeWebPurchase"

            }
            "SELL" -> {
                map["functionKey"] = "poundDetailForConsumeWebSell"

            }
            "ALLOCATE" -> {
                map["functionKey"] = "poundDetailForConsumeWebAllocate"
            }
        }
        // A noticeType of "con" sends the consigner's material code as key1; every other value,
        // including null, sends the recipient's.
        if (wayBillH5.noticeType == "con") {
            map["key1"] = wayBillMap["consignerMaterialCode"]
        } else {
            map["key1"] = wayBillMap["recipientMaterialCode"]
        }
        addSubscribe(mModel.getFromData(map),
            object : BaseObserver<BaseResult<FromData>>() {
                override fun onSuccess(t: BaseResult<FromData>?) {
                    view.hideLoadingDialog()
                    view.showFromView(t?.data!!)
                }

                override fun onError(vararg msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }

            })
    }

    override fun uploadPoundData(mapList: List<Map<String, Any?>>) {
        // Two or more maps send the whole list to the batch endpoint; otherwise only the first map
        // is sent, so the list must hold at least one entry, because an empty list throws at
        // mapList[0].
        addSubscribe(
            if (mapList.size > 1) {
                mModel.uploadBatchPoundData(mapList)
            } else {
                mModel.uploadPoundData(mapList[0])
            },
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    ToastUtil.showShort("保存成功")
                    view.hideLoadingDialog()
                    view.closePage()
                }

                override fun onError(vararg msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }
            })
    }
}
