/*
 * Builds the grab or bid submission from a location fix and then shows an outcome dialog. When the
 * detail's generateTransBillPattern is AUTO, it parses the send-car template JSON into Template
 * objects and fills each field's submitValue. A field whose valueSource is parent takes its value
 * from the same-named field in activity.templateList; every other field goes through
 * activity.setDefaultValue. Non-empty values are collected into a map keyed by field name. It then
 * calls iAllowGrab and grabSubmit with that map and the fix's coordinates, and picks one of four
 * dialogs, each closing the activity through GrabSuccessListener.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.amap.api.location.AMapLocation
import com.google.gson.Gson
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.ui.dialog.THDialog

/**
 * Only the longitude and latitude of the location fix are used.
 */
suspend fun handleLocationChanged(activity: BiddingGrabActivity, it: AMapLocation) {
    val map: HashMap<String, Any?> = hashMapOf();
    // For any other pattern the map stays empty, and grabSubmit still runs with just the
    // coordinates.
    if (activity.supplySquareDetail.generateTransBillPattern == "AUTO") {

        //自动发车

        val sendCarTemplate: FromData =
            activity.getSendCarTemplate()
        // Gson builds fresh Template objects here, so the field edits below change only this
        // parsed list; activity.templateList is only read.
        val fromJson: List<Template> = Gson().fromJson(
            sendCarTemplate.modelString,
            SendCarTemplateListType().type
        )
        for (template in fromJson) {
            // A template whose fields list is null is skipped.
            val fields = template.fields ?: continue
            for (field in fields) {
                if (field.valueSource == "parent") {
                    if (!field.valueApiName.isNullOrEmpty()) {
                        // No loop breaks on a match, so every parent field whose name equals
                        // valueApiName is applied in turn, and the last match is applied last.
                        var fieldMatch = false
                        val templateList = activity.templateList
                        if (templateList != null) {
                            //父模块
                            for (parentTemplate in templateList) {
                                val parentFields = parentTemplate.fields ?: continue
                                for (parentField in parentFields) {
                                    if (field.valueApiName == parentField.fieldName) {
                                        fieldMatch = true
                                        // A non-empty parent value is copied into both
                                        // defaultValue and submitValue, while a null or empty one
                                        // falls back to setDefaultValue.
                                        if (!parentField.submitValue.isNullOrEmpty()) {
                                            field.defaultValue = parentField.submitValue
                                            //父模块 内 field
                                            field.submitValue = field.defaultValue
                                        } else {
                                            activity.setDefaultValue(field)
                                        }
                                    }
                                }
                            }
                        }
                        // This branch is also reached when templateList is null.
                        if (!fieldMatch) {

                            //临时以 valueApiName 作为字段名取默认值
                            val temp = field.fieldName
                            // During this call setDefaultValue sees valueApiName as the field
                            // name. Restoring the name afterwards keeps the map key below as the
                            // field's own name.
                            field.fieldName = field.valueApiName
                            activity.setDefaultValue(field)
                            field.fieldName = temp
                        }
                    } else {
                        activity.setDefaultValue(field)
                    }
                } else {
                    activity.setDefaultValue(field)
                }

                // Only fields with a non-empty submitValue reach the map; all other fields are
                // left out.
                if (!field.submitValue.isNullOrEmpty()) {

                    // The !! operator throws if fieldName is null. A name containing tkey, gkey or
                    // okey gets a prefix: for example, tkey1 becomes rtkey1 for a purchase
                    // business type and ctkey1 otherwise.
                    if (field.fieldName!!.contains("tkey") || field.fieldName!!.contains("gkey") || field.fieldName!!.contains(
                            "okey"
                        )
                    ) {
                        if (activity.supplySquareDetail.businessType
                                .let(BusinessHelper::isPurchase)
                        ) {
                            field.fieldName = "r" + field.fieldName
                        } else {
                            field.fieldName = "c" + field.fieldName
                        }
                    }

                    // If two fields share a name, the later one overwrites the earlier entry.
                    map[field.fieldName!!] = field.submitValue
                }
            }
        }
    }
    //抢单提交
    activity.iAllowGrab()
    // If grabSubmit throws, none of the dialogs below is shown.
    activity.grabSubmit(
        map,
        it.longitude,
        it.latitude
    )

    // A showTags value of GOODS_GRAB selects grab wording, and any other value selects bidding
    // wording. Within each case, AUTO gets a short success notice, while other patterns get a
    // message about waiting for review or results.
    if (activity.supplySquare.showTags == "GOODS_GRAB") {
        //抢单
        if ((activity.supplySquareDetail.generateTransBillPattern == "AUTO")) {
            THDialog(activity.mActivity)
                .setTitle("提示")
                .setMessage("抢单成功")
                .setCancel(null)
                .setSubmit("返回")
                .setOnMessageListener(
                    GrabSuccessListener(activity)
                )
                .showDialog()
        } else {
            THDialog(activity.mActivity)
                .setTitle("抢单成功")
                .setMessage("请等待承运商审核,关注\"示例平台\"公众号及时了解抢单审核进度")
                .setCancel(null)
                .setSubmit("返回")
                .setOnMessageListener(
                    GrabSuccessListener(activity)
                )
                .showDialog()
        }
    } else {
        //竞价
        if ((activity.supplySquareDetail.generateTransBillPattern == "AUTO")) {
            THDialog(activity.mActivity)
                .setTitle("提示")
                .setMessage("竞价成功")
                .setCancel(null)
                .setSubmit("返回")
                .setOnMessageListener(
                    GrabSuccessListener(activity)
                )
                .showDialog()
        } else {
            THDialog(activity.mActivity)
                .setTitle("竞价成功")
                .setMessage("请关注\"示例平台\"微信公众号,随时了解竞价结果")
                .setCancel(null)
                .setSubmit("返回")
                .setOnMessageListener(
                    GrabSuccessListener(activity)
                )
                .showDialog()
        }
    }
}
