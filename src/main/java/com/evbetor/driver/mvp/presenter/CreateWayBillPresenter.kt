/*
 * Drives the waybill creation screen: it loads the waybill data, shows it, then loads one or two
 * field templates and hands the final template list to the view, and it also submits the finished
 * waybill. getAllGoodsMap starts the chain and opens the loading dialog. That dialog stays open
 * until the last template request in the chain answers, and every error callback hides it and
 * toasts the first message. When both offline order codes are present, getSuppltInformationSell
 * and getSuppltInformationPurchase run one after the other, and the first result is passed into
 * the second as fromData so the two template sets can be merged. Otherwise a single
 * getSuppltInformation call supplies the templates.
 */
package com.evbetor.driver.mvp.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.CreateWayBillContract
import com.evbetor.driver.mvp.model.CreateWayBillModel
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template

class CreateWayBillPresenter(createWayBillModel: CreateWayBillModel) :
    BasePresenter<CreateWayBillContract.ICreateWayBillView, CreateWayBillModel>(createWayBillModel),
    CreateWayBillContract.ICreateWayBillPresenter {
    override fun getAllGoodsMap() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        // The request nests goodSupplyNo and businessType under param, beside innerTag and
        // clientId at the top level.
        val map = HashMap<String, Any?>()
        map["innerTag"] = view.getInnerTag()
        map["clientId"] = view.getCompanySocialCreditCode()
        val paramMap = HashMap<String, Any>()
        paramMap["goodSupplyNo"] = view.getGoodSupplyNo()
        paramMap["businessType"] = view.getNoticeType()
        map["param"] = paramMap
        addSubscribe(mModel.getAllGoodsMap(map), object : BaseObserver<BaseResult<HashMap<String, Any>>>() {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>?) {
                if (t?.data == null) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong("数据为空")
                    return
                }
                // The waybill details are shown before any template loads, and the loading dialog
                // stays up until a template request finishes.
                view.showWaybillDetailView(t?.data!!)

                //判断下单方业务 是否为空 为空则走货品库 有则走批发输出模板
                var consignerIsNull = false
                var recipientIsNull = false
                val map = t?.data!!
                // consignerIsNull is set true when the consigner offline order code is present and
                // non-empty.
                if (!map["consignerOfflineOrderCode"]?.toString().isNullOrEmpty()) {  //判断空
                    if (map["consignerOfflineOrderCode"].toString().isNotEmpty()) { //判断空
                        consignerIsNull = true
                    }
                }
                if (!map["recipientOfflineOrderCode"]?.toString().isNullOrEmpty()) {  //判断空
                    if (map["recipientOfflineOrderCode"].toString().isNotEmpty()) { //判断空
                        recipientIsNull = true
                    }
                }
                // Only when both offline order codes are present does the flow take the two-sided
                // merge path; otherwise only one side's template is fetched.
                if (consignerIsNull && recipientIsNull) { //渲染批发输出模板字段
                    getSuppltInformationSell(map["consignerMaterialCode"].toString(), map["consignerCorpSocialCreditCode"].toString(), map["recipientMaterialCode"].toString(), map["recipientCorpSocialCreditCode"].toString())
                    return
                }

                // The function key follows the notice type: PURCHASE sends the consigner material
                // code, SELL sends the recipient one, and any other type uses the allocate key.
                // Every branch sends the sourceSocialCode from the response.
                if (view.getNoticeType() == "PURCHASE") {
                    getSuppltInformation(
                        "goodsDispatchCarForDriverAppPurchase",
                        map["consignerMaterialCode"].toString(),
                        map["sourceSocialCode"].toString()
                    )
                } else if (view.getNoticeType() == "SELL") {
                    getSuppltInformation(
                        "goodsDispatchCarForDriverAppSell",
                        map["recipientMaterialCode"].toString(),
                        map["sourceSocialCode"].toString()
                    )
                } else {
                    // For other notice types, the side is chosen by the view's company code: if it
                    // equals the consigner's code, the consigner material is used; any other value
                    // uses the recipient material.
                    if (view.getCompanySocialCreditCode() == map["consignerCorpSocialCreditCode"].toString()) {
                        getSuppltInformation(
                            "goodsDispatchCarForDriverAppAllocate",
                            map["consignerMaterialCode"].toString(),
                            map["sourceSocialCode"].toString()
                        )
                    } else {
                        getSuppltInformation(
                            "goodsDispatchCarForDriverAppAllocate",
                            map["recipientMaterialCode"].toString(),
                            map["sourceSocialCode"].toString()
                        )
                    }

                }
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    private fun getSuppltInformationSell(
        consignerMaterialCode: String,
        consignerCorpSocialCreditCode: String,
        recipientMaterialCode: String,
        recipientCorpSocialCreditCode: String
    ) {
        val map = HashMap<String, Any>()
        // The first request fetches the side opposite to the one fetched next: for PURCHASE it is
        // the recipient's template with the purchase key, otherwise the consigner's template with
        // the sell key.
        if (view.getNoticeType() == "PURCHASE") {
            map["sourceSocialCode"] = recipientCorpSocialCreditCode
            map["functionKey"] = "goodsDispatchCarForDriverAppPurchase"
            map["key1"] = recipientMaterialCode
        } else {
            map["sourceSocialCode"] = consignerCorpSocialCreditCode
            map["functionKey"] = "goodsDispatchCarForDriverAppSell"
            map["key1"] = consignerMaterialCode
        }
        addSubscribe(mModel.getSuppltInformation(map), object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                // Empty data only shows a toast here and the chain continues with null;
                // getSuppltInformationPurchase then reports empty and stops. The dialog is not
                // hidden on this success path because the next request hides it.
                if (t?.data == null) {
                    ToastUtil.showLong("数据为空")
                }
                // The second request covers the other side: for PURCHASE it uses the consigner's
                // material with the sell key, otherwise the recipient's material with the purchase
                // key.
                if (view.getNoticeType() == "PURCHASE") {
                    getSuppltInformationPurchase(consignerMaterialCode, consignerCorpSocialCreditCode, "goodsDispatchCarForDriverAppSell", t?.data ?: null)
                } else {
                    getSuppltInformationPurchase(recipientMaterialCode, recipientCorpSocialCreditCode, "goodsDispatchCarForDriverAppPurchase", t?.data ?: null)
                }
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Fetches the second template set and merges it with fromData, the first set. The first set's
     * templates are kept unchanged, and the second set is reduced to one extra template holding
     * only the fields not already in the first set.
     */
    private fun getSuppltInformationPurchase(
        consignerMaterialCode: String,
        consignerCorpSocialCreditCode: String,
        functionKey: String,
        fromData: FromData?
    ) {
        val map = HashMap<String, Any>()
        map["sourceSocialCode"] = consignerCorpSocialCreditCode
        map["functionKey"] = functionKey
        map["key1"] = consignerMaterialCode
        addSubscribe(mModel.getSuppltInformation(map), object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                view.hideLoadingDialog()
                // If either set is missing, the merge stops with a toast and nothing reaches the
                // view.
                if (t?.data == null || fromData == null) {
                    ToastUtil.showLong("数据为空")
                    return
                }
                val templist: MutableList<Template> = Gson().fromJson(
                    fromData?.modelString,
                    object : TypeToken<List<Template>>() {

                    }.type
                )
                val templist1: MutableList<Template> = Gson().fromJson(
                    t?.data?.modelString,
                    object : TypeToken<List<Template>>() {

                    }.type
                )
                // From every second-set template, removes each field whose fieldName equals a
                // fieldName in any first-set template. The cast to MutableList lets the iterator
                // remove fields in place. With an empty list, the range 0..-1 runs no iterations.
                for (i in 0..(templist.size - 1)) {
                    for (i1 in 0..(templist1.size - 1)) {
                        val fields = templist[i].fields
                        val fields1 = templist1[i1].fields as MutableList<Fields>
                        for (field in fields!!) {
                            val iterator = fields1.iterator()
                            while (iterator.hasNext()) {
                                val fields = iterator.next()
                                if (fields.fieldName.equals(field.fieldName)) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }

                // This check counts templates, not fields: if the second set had templates whose
                // fields were all removed, the flow goes on and appends a template with an empty
                // field list.
                if (templist1.isEmpty()) {
                    view.getTemplateInformation(templist)
                    return
                }
                // The new title names the side that was fetched second.
                if (view.getNoticeType() == "PURCHASE") {
                    templist1[0].title = "发货方模板字段"
                } else {
                    templist1[0].title = "收货方模板字段"
                }
                // Folds every later template's fields into the first one; with a single template,
                // the range 1..0 is empty. Example: a first set with fields A and B, and a second
                // set of templates [B,C] and [D], become [C] and [D] after removal. They are then
                // merged into one template [C,D], which is appended after the first set's
                // template.
                for (i2 in 1..(templist1.size-1)) {
                    templist1[0].fields?.addAll(templist1[i2].fields!!)
                }

                templist.addAll(listOf(templist1[0]))


                view.getTemplateInformation(templist)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Single-template path: builds the same request map as the merge path, with wlcode sent as
     * key1, and passes the parsed template list to the view unchanged.
     */
    override fun getSuppltInformation(functionKey: String, wlcode: String, sourceSocialCode: String) {
        val map = HashMap<String, Any>()
        map["sourceSocialCode"] = sourceSocialCode
        map["functionKey"] = functionKey
        map["key1"] = wlcode
        addSubscribe(mModel.getSuppltInformation(map), object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                view.hideLoadingDialog()
                if (t?.data == null) {
                    ToastUtil.showLong("数据为空")
                    return
                }

                val templist: MutableList<Template> = Gson().fromJson(
                    t?.data?.modelString,
                    object : TypeToken<List<Template>>() {

                    }.type
                )
                view.getTemplateInformation(list = templist)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * The response body is ignored: any success hides the dialog and closes the page, and the
     * caller-built map is sent as given.
     */
    override fun createWayBill(map: HashMap<String, Any?>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(mModel.createWayBill(map), object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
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
