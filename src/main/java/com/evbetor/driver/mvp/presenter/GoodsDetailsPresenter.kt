/*
 * Fetches a waybill's details, then the form templates that describe its goods, and hands both to
 * the view. getAllGoodsMap is the entry point: it shows the waybill, then picks which side's
 * template to load from the notice type and the two offline order codes. A single template is
 * loaded by getSuppltInformation. When both offline codes are set, getSuppltInformationSell loads
 * one side and chains into getSuppltInformationPurchase, which loads the other side, drops fields
 * already present and appends the rest as one extra template. The loading dialog opened by
 * getAllGoodsMap stays up until one of these template responses closes it.
 */
package com.evbetor.driver.mvp.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.GoodsDetailsContract
import com.evbetor.driver.mvp.model.GoodsDetailsModel
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template

class GoodsDetailsPresenter constructor(goodsDetailsModel: GoodsDetailsModel) :
    BasePresenter<GoodsDetailsContract.IGoodsDetailsView, GoodsDetailsModel>(goodsDetailsModel),
    GoodsDetailsContract.IGoodsDetailsPresenter {
    /**
     * 获取模板详情
     * @param functionKey 模板key
     * @param wlcode 物料编码
     * @param sourceSocialCode 来源方信用代码
     */
    override fun getSuppltInformation(functionKey: String?, wlcode: String?, sourceSocialCode: String?) {
        // The dialog is opened here as well as in getAllGoodsMap, so this method also works when
        // called on its own; every response path below closes it.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>().apply {
            put("sourceSocialCode", sourceSocialCode)
            put("functionKey", functionKey)
            put("key1", wlcode)
        }
        addSubscribe(mModel.getSuppltInformation(map), object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                view.hideLoadingDialog()
                // Null data ends the chain with only a toast, so the view receives no template
                // list.
                if (t?.data == null) {
                    ToastUtil.showLong("数据为空")
                    view.hideLoadingDialog()
                    return
                }
                // modelString holds a JSON array of Template objects; the TypeToken keeps the
                // generic element type that Gson would otherwise lose to erasure.
                val outerList = Gson().fromJson<MutableList<Template>>(
                    t?.data?.modelString,
                    object : TypeToken<List<Template>>() {}.type
                )
                view.getTemplateInformation(outerList)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                // Reads msg[0], so BaseObserver must pass at least one message on error.
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * 查询运单详情
     */
    override fun getAllGoodsMap() {
        // Not closed on success here; the template request that follows closes it, so the dialog
        // covers both the waybill load and the template load.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        // The inner "param" object carries the goods supply number and the business type, which is
        // the same notice type used later to choose the template.
        val soucesJobmap = HashMap<String, Any?>().apply {
            put("goodSupplyNo", view.getGoodSupplyNo())
            put("businessType", view.getNoticeType())
        }
        val map = HashMap<String, Any?>().apply {
            put("innerTag", view.getInnerTag())
            put("clientId", view.getCompanySocialCreditCode())
            put("param", soucesJobmap)
        }
        addSubscribe(mModel.getAllGoodsMap(map), object : BaseObserver<BaseResult<HashMap<String, Any>>>() {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>?) {
                if (t?.data == null) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong("数据为空")
                    return
                }
                // Waybill fields are shown before any template request, so the details appear even
                // if the template load fails later.
                view.showWaybillDetailView(t?.data!!)
                // A missing entry gives null here. The later t.data!![...].toString() calls
                // instead turn a missing entry into the text "null", and that text is sent as a
                // request value.
                val consignerOfflineOrderCode = t.data!!["consignerOfflineOrderCode"]?.toString()
                //线下用户
                if (!consignerOfflineOrderCode.isNullOrEmpty()) {
                    //两个模板都存在
                    if (!t.data!!["recipientOfflineOrderCode"]?.toString().isNullOrEmpty()) {
                        // Both offline order codes are present, so both sides' templates are
                        // loaded in sequence and the single-template branches are skipped. With
                        // consigner code "A1" and an empty recipient code, control falls through
                        // to the when below instead.
                        getSuppltInformationSell(
                            t.data!!["consignerMaterialCode"].toString(),
                            t.data!!["consignerCorpSocialCreditCode"].toString(),
                            t.data!!["recipientMaterialCode"].toString(),
                            t.data!!["recipientCorpSocialCreditCode"].toString()
                        )
                        return
                    }
                }
                //采购
                when {
                    // PURCHASE uses the consigner's material code and SELL uses the recipient's;
                    // both send the waybill's sourceSocialCode.
                    view.getNoticeType() == "PURCHASE" -> {
                        getSuppltInformation(
                            "goodsDetailForDriverAppPurchase",
                            t.data!!["consignerMaterialCode"].toString(),
                            t.data!!["sourceSocialCode"].toString()
                        )
                    }
                    view.getNoticeType() == "SELL"-> {
                        getSuppltInformation(
                            "goodsDetailForDriverAppSell",
                            t.data!!["recipientMaterialCode"].toString(),
                            t.data!!["sourceSocialCode"].toString()
                        )
                    }
                    else -> {
                        // Any other notice type uses the allocate template. It takes the
                        // consigner's material code when the current company is the consigner, and
                        // the recipient's otherwise.
                        if(view.getCompanySocialCreditCode()==t.data!!["consignerCorpSocialCreditCode"].toString()){
                            getSuppltInformation(
                                "goodsDetailForDriverAppAllocate",
                                t.data!!["consignerMaterialCode"].toString(),
                                t.data!!["sourceSocialCode"].toString()
                            )
                        }else{
                            getSuppltInformation(
                                "goodsDetailForDriverAppAllocate",
                                t.data!!["recipientMaterialCode"].toString(),
                                t.data!!["sourceSocialCode"].toString()
                            )
                        }

                    }
                }
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * 先获取一方的模板，再获取另一方的模板
     * @param consignerMaterialCode 发货方物料编码
     * @param consignerCorpSocialcompanyCode 发货方信用代码
     * @param fromSellMaterialCode 收货方物料编码
     * @param fromSellcompanyCode 收货方信用代码
     */
    private fun getSuppltInformationSell(
        consignerMaterialCode: String?,
        consignerCorpSocialcompanyCode: String?,
        fromSellMaterialCode: String?,
        fromSellcompanyCode: String?
    ) {
        // No dialog is opened here; the one from getAllGoodsMap stays up until this response
        // arrives.
        val map = HashMap<String, Any?>()
        // PURCHASE fetches the recipient side first with the purchase key; other types fetch the
        // consigner side first with the sell key.
        when (view.getNoticeType()) {
            "PURCHASE" -> {
                map["sourceSocialCode"] = fromSellcompanyCode
                map["functionKey"] = "goodsDetailForDriverAppPurchase"
                map["key1"] = fromSellMaterialCode
            }

            else -> {
                map["sourceSocialCode"] = consignerCorpSocialcompanyCode
                map["functionKey"] = "goodsDetailForDriverAppSell"
                map["key1"] = consignerMaterialCode
            }
        }
        addSubscribe(mModel.getSuppltInformation(map), object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                view.hideLoadingDialog()
                // No return follows. The second request still runs, and a null t.data reaches
                // getSuppltInformationPurchase as fromData, where it ends in that method's
                // empty-data toast.
                if (t?.data == null) {
                    ToastUtil.showLong("数据为空")
                    view.hideLoadingDialog()
                }
                // Mirrors the first request. PURCHASE now asks for the consigner side with the
                // sell key, and other types ask for the recipient side with the purchase key.
                when (view.getNoticeType()) {
                    "PURCHASE" -> {
                        getSuppltInformationPurchase(
                            consignerMaterialCode,
                            consignerCorpSocialcompanyCode,
                            "goodsDetailForDriverAppSell",
                            t?.data
                        )
                    }
                    else -> {
                        getSuppltInformationPurchase(
                            fromSellMaterialCode,
                            fromSellcompanyCode,
                            "goodsDetailForDriverAppPurchase",
                            t?.data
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

    /**
     * 获取另一方的模板，去掉重复字段后与已有模板合并
     * @param consignerMaterialCode 物料编码
     * @param consignerCorpSocialCreditCode 信用代码
     * @param key 模板key
     * @param fromData 模板
     */
    private fun getSuppltInformationPurchase(
        consignerMaterialCode: String?,
        consignerCorpSocialCreditCode: String?,
        key: String?,
        fromData: FromData?

    ) {
        val map = HashMap<String, Any?>()
        map["sourceSocialCode"] = consignerCorpSocialCreditCode
        map["functionKey"] = key
        map["key1"] = consignerMaterialCode
        // Second leg of the chain. fromData is the first side's template, held by this observer
        // until the response arrives.
        addSubscribe(mModel.getSuppltInformation(map), object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                view.hideLoadingDialog()
                // If either template is missing the merge stops, and the view gets nothing rather
                // than a partial list.
                if (t?.data == null || fromData == null) {
                    ToastUtil.showLong("数据为空")
                    view.hideLoadingDialog()
                    return
                }
                // outerList is the first side's templates and is the list finally shown; isList is
                // the second side's, which is trimmed and merged into it.
                val outerList = Gson().fromJson<MutableList<Template>>(
                    fromData?.modelString,
                    object : TypeToken<List<Template>>() {}.type
                )
                val isList = Gson().fromJson<MutableList<Template>>(
                    t?.data?.modelString,
                    object : TypeToken<List<Template>>() {}.type
                )
                //过滤掉重复字段
                for (i in outerList.indices) {
                    // Every field of every first-side template is matched by fieldName against
                    // every second-side template, and all matches are removed from the second
                    // side. Example: first [a,b], second [b,c] and [d] gives second [c] and [d].
                    // The !! assertions require every template to have a fields list.
                    val outerList2: MutableList<Fields>? = outerList[i].fields
                    for (i2 in isList.indices) {
                        val outerNewList: MutableList<Fields> =
                            isList[i2].fields!!
                        //遍历第一个字段删除第二个字段相同的字段
                        for (outerNewList2 in outerList2!!) {
                            // Removal goes through the iterator so the list can shrink while it is
                            // being walked.
                            val activityIt: MutableIterator<Fields> =
                                outerNewList.iterator()
                            while (activityIt.hasNext()) {
                                val activityListNext = activityIt.next()
                                if (activityListNext.fieldName == outerNewList2.fieldName) {
                                    activityIt.remove()
                                }
                            }
                        }
                    }
                }
                // An empty second list adds nothing, so only the first side is shown.
                if (isList.isEmpty()) {
                    view.getTemplateInformation(outerList)
                    return
                }
                //第二个模板的标题改为发货方/收货方模板字段
                if (view.getNoticeType() == "PURCHASE") {
                    // The title names the side the second request fetched: consigner for PURCHASE,
                    // recipient otherwise.
                    isList[0].title = "发货方模板字段"
                } else {
                    isList[0].title = "收货方模板字段"
                }
                //合并list
                for (i in 1 until isList.size) {
                    // All later second-side fields are folded into the first second-side template,
                    // so [c] and [d] become one template holding [c, d]. The other second-side
                    // templates are then left out.
                    isList[0].fields?.addAll(isList[i].fields!!)
                }
                // The merged template goes after the first side's templates, so the view shows it
                // as the last section.
                outerList.addAll(listOf(isList[0]))
                view.getTemplateInformation(outerList)

            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
}
