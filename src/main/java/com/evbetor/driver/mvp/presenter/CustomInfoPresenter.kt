/*
 * Loads a waybill's detail and its custom form, then checks and submits the driver's form entries.
 * getWaybillDetailMap opens a loading dialog, fetches the detail and, when data is present, shows
 * it and then calls getCustomInfo. getCustomInfo closes the dialog after the form is shown, so the
 * dialog covers both requests. uploadCustomInfo walks the view's templates and stops at the first
 * field that fails a rule. It then builds one request map, where fields whose names contain "tkey"
 * go into a nested extension map. Every request value is read from the view's wayBillH5 and
 * wayBill at the time of the call.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.CustomInfoContract
import com.evbetor.driver.mvp.contract.wayBillH5
import com.evbetor.driver.mvp.contract.wayBill
import com.evbetor.driver.mvp.contract.templateList
import com.evbetor.driver.mvp.model.CustomInfoModel
import com.evbetor.driver.mvp.model.entity.FromData

class CustomInfoPresenter(customInfoModel: CustomInfoModel) : BasePresenter<CustomInfoContract.ICustomInfoView, CustomInfoModel>(
    customInfoModel
), com.evbetor.driver.mvp.contract.CustomInfoContract.ICustomInfoPresenter {

    override fun getWaybillDetailMap() {
        // The dialog opened here is closed on empty data or on error in this method, or by
        // getCustomInfo once the form is shown.
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        map["transBillNo"] = getView().wayBillH5.transBillNo
        map["offlineBill"] = getView().wayBill.offlineBill
        map["sourceSocialCode"] = getView().wayBillH5.sourceSocialCode
        map["businessType"] = getView().wayBillH5.businessType
        map["innerTag"] = getView().wayBillH5.innerTag
        val disposable = getMModel().getWaybillDetailMap(map)
        addSubscribe(disposable, object : BaseObserver<BaseResult<HashMap<String, Any>>>() {

            override fun onSuccess(t: BaseResult<HashMap<String, Any>>?) {
                if (t?.data == null) {
                    getView().hideLoadingDialog()
                    ToastUtil.showLong("数据为空")
                    return
                }
                // The `!!` cannot throw here because the null case returned above.
                getView().showWaybillDetailView(t?.data!!)
                // The form request starts only after the detail has been shown, and it closes this
                // method's loading dialog.
                getCustomInfo()
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    override fun getCustomInfo() {
        val map = HashMap<String, Any?>()
        // The form request sends wayBillH5.socialCreditCode as sourceSocialCode, while the detail
        // request above uses wayBillH5.sourceSocialCode.
        map["sourceSocialCode"] = getView().wayBillH5.socialCreditCode
        map["functionKey"] = getView().wayBillH5.functionKey
        map["key1"] = getView().wayBillH5.key1
        val disposable = getMModel().getCustomInfo(map)
        addSubscribe(disposable, object : BaseObserver<BaseResult<FromData>>() {

            override fun onSuccess(t: BaseResult<FromData>?) {
                getView().hideLoadingDialog()
                getView().showFormView(t?.data!!)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    override fun uploadCustomInfo() {
        val templateList = getView().templateList
        val map = HashMap<String, Any?>()
        val tmap = HashMap<String, Any?>()
        // The nested map is stored before it is filled; because the request holds a reference to
        // it, the "tkey" entries added in the loop below still reach the request.
        map["transBillExtendDto"] = tmap
        map["transBillNo"] = getView().wayBillH5.transBillNo
        map["offlineBill"] = getView().wayBill.offlineBill
        map["sourceSocialCode"] = getView().wayBillH5.sourceSocialCode
        map["businessType"] = getView().wayBillH5.businessType
        map["innerTag"] = getView().wayBillH5.innerTag
        // Only noticeType "con" gives SEND; any other value, null included, gives RECEIVE.
        if (getView().wayBillH5.noticeType == "con") {
            map["rsType"] = "SEND"
        } else {
            map["rsType"] = "RECEIVE"
        }
        // Checking and map building happen in the same pass, so any failed rule returns before the
        // dialog and the request, and the partly built map is dropped.
        for (template in templateList) {
            val fields = template.fields
            if (!fields.isNullOrEmpty()) {
                for (field in fields) {
                    if (!field.rules.isNullOrEmpty()) {
                        for (rule in field.rules!!) {
                            // Rule names other than these four are ignored, and a field may carry
                            // several rules, which are checked in list order.
                            if (rule == "required") {
                                if (field.submitValue.isNullOrEmpty()) {
                                    ToastUtil.showShort(field.fieldCustomTitle + "不能为空")
                                    return
                                }
                            } else if (rule == "checkPlateNumber") {
                                if (!RegxUtil.isPlateNum(field.submitValue)) {
                                    ToastUtil.showShort("请输入正确车牌号码")
                                    return
                                }
                            } else if (rule == "checkIdCard") {
                                if (!RegxUtil.isIdNum(field.submitValue)) {
                                    ToastUtil.showShort("请输入正确的身份证号码")
                                    return
                                }
                            } else if (rule == "checkMobile") {
                                if (!RegxUtil.isPhone(field.submitValue)) {
                                    ToastUtil.showShort("请输入正确的手机号")
                                    return
                                }
                            }
                        }
                    }
                    // For example, fieldName "tkey1" with noticeType "con" is stored as "ctkey1",
                    // and otherwise as "rtkey1". Every field needs a non-null fieldName here, even
                    // one without rules.
                    if (field.fieldName!!.contains("tkey")) {
                        if (getView().wayBillH5.noticeType == "con") {
                            tmap["c" + field.fieldName] = field.submitValue
                        } else {
                            tmap["r" + field.fieldName] = field.submitValue
                        }
                    } else {
                        // Plain fields go at the top level after the header entries, so a field
                        // whose name matches a header key, such as "transBillNo", replaces that
                        // header value.
                        map[field.fieldName!!] = field.submitValue
                    }
                }
            }
        }
        // The loading dialog appears only after every field has passed its checks.
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        addSubscribe(getMModel().uploadCustomInfo(map), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                getView().hideLoadingDialog()
                ToastUtil.showShort("保存成功")
                // The page closes only after a successful save, and the dialog is hidden before it
                // closes.
                getView().closePage()
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
}
