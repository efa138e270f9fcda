package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import androidx.lifecycle.rxLifeScope
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.ConfirmDeliveryMapActivity
import com.evbetor.driver.mvp.ui.waybill.activity.ConfirmDeliveryPayActivity
import com.evbetor.driver.mvp.ui.waybill.activity.DzPaymentActivity
import rxhttp.toBaseResponse
import rxhttp.wrapper.param.RxBaseHttp

class WaybillDetailsFragment : BaseTemplateFragment() {

    lateinit var waybill: Waybill
    //业务场景
    lateinit var businessType: String

    /**
     * Resolved once on first use and cached, so waybill must be assigned before this; precedence
     * is sub-combine name, then combined corporation, then corporation, then the plain sub-combine
     * name (a null fallback becomes the text "null").
     */
    private val recipientCompanyName: String by lazy {
        if (!waybill.dzRecipientSubCombineName.isNullOrEmpty()) waybill.dzRecipientSubCombineName.toString()
        else if (!waybill.dzRecipientCombCorporationName.isNullOrEmpty()) waybill.dzRecipientCombCorporationName.toString()
        else if (!waybill.dzRecipientCorporationName.isNullOrEmpty()) waybill.dzRecipientCorporationName.toString()
        else waybill.recipientSubCombineName.toString()
    }
    private val consignerCompanyName: String by lazy {
        if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) waybill.dzConsignerSubCombineName.toString()
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) waybill.dzConsignerCombCorporationName.toString()
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) waybill.dzConsignerCorporationName.toString()
        else waybill.consignerSubCombineName.toString()
    }

    /**
     * Unlike the lazy names, these getters recompute on every access, but they test the same name
     * fields in the same order as consignerCompanyName, so name, code and tag always come from the
     * same tier.
     */
    private val consignerMaterialCode
        get() = if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) waybill.dzConsignerSubCombineCode.toString()
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) waybill.dzConsignerCombCorporationCode.toString()
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) waybill.dzConsignerCorporationCode.toString()
        else waybill.consignerSubCombineCode.toString()

    private val consignerCorpSocialCreditCode
        get() = if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) waybill.logisticsGroupCode.toString()
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) waybill.dzConsignerCombCorporationId.toString()
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) waybill.dzConsignerCorporationId.toString()
        else waybill.logisticsGroupCode.toString()

    /**
     * The last two tiers differ from the code getters: a non-empty groupType selects
     * VALET_INNER_TAG, otherwise COMB_DZ_CORPORATION.
     */
    private val consignerInnerTag
        get() = if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) VALET_INNER_TAG
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) COMB_DZ_CORPORATION
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) DZ_CORPORATION
        else if (!waybill.groupType.isNullOrEmpty()) VALET_INNER_TAG
        else COMB_DZ_CORPORATION

    private val recipientCorpSocialCreditCode
        get() = if (!waybill.dzRecipientSubCombineName.isNullOrEmpty()) waybill.logisticsReceiverGroupCode.toString()
        else if (!waybill.dzRecipientCombCorporationName.isNullOrEmpty()) waybill.dzRecipientCombCorporationId.toString()
        else if (!waybill.dzRecipientCorporationName.isNullOrEmpty()) waybill.dzRecipientCorporationId.toString()
        else waybill.logisticsReceiverGroupCode.toString()

    /**
     * Fallback tier checks logisticsReceiverGroupName, not groupType as on the consigner side.
     */
    private val recipientInnerTag
        get() = if (!waybill.dzRecipientSubCombineName.isNullOrEmpty()) VALET_INNER_TAG
        else if (!waybill.dzRecipientCombCorporationName.isNullOrEmpty()) COMB_DZ_CORPORATION
        else if (!waybill.dzRecipientCorporationName.isNullOrEmpty()) DZ_CORPORATION
        else if (!waybill.logisticsReceiverGroupName.isNullOrEmpty()) VALET_INNER_TAG
        else COMB_DZ_CORPORATION


    /**
     * 无照片上传提货/送货签到
     * @param businessTypeEnum  签到类型
     */
    private fun signNoPicData(
        businessTypeEnum: String,
        creditCode: String,
        materialCode: String,
        signTypes: IntArray
    ) {
        // 获取定位权限
        XXPermissions.with(mActivity)
            .permission(Permission.ACCESS_COARSE_LOCATION) //粗定位权限
            .permission(Permission.ACCESS_FINE_LOCATION) //精确定位权限
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    //开始定位
                    showLoadingDialog(getStringXml(R.string.loading_sign_in), false)
                    // GPS is checked only after permission is granted; when it is off, the loading
                    // dialog is hidden before asking the user to open settings.
                    val gpsProviderEnabled = (mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                    )
                    if (gpsProviderEnabled) {
                        //gps在打开情况下
                        com.evbetor.driver.common.manager.LocationManager.startOneLocation(
                            OnGrantedLocationListener(
                                this@WaybillDetailsFragment,
                                creditCode,
                                materialCode,
                                signTypes,
                                businessTypeEnum
                            )
                        )
                    } else {
                        //gps关闭状态
                        hideLoadingDialog()
                        THDialog(mActivity).setTitle("提示").setMessage("GPS未开启，是否马上去设置？")
                            .setOnMessageListener(OnGpsSettingsListener(this@WaybillDetailsFragment)).showDialog()
                    }
                }

                // Any denial, including a permanent one, only shows a tip; no sign-in is
                // attempted.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showTipInfoDialog("定位权限被拒绝，无法进行签到")
                }
            })
    }

    private fun paymentForRecipientAndConsigner(columnButtons: ColumnButtons) {
        rxLifeScope.launch({
            val param = hashMapOf<String, Any?>()
            param["transBillNo"] = waybill.transBillNo
            // This query uses the fragment's socialCreditCode and innerTag; the role-specific
            // clientId and innerTag declared below are not yet in scope here.
            val getDzPayInfo = RxBaseHttp.postJson("/v1/app/pay/getDzPayInfo")
                .add("clientId", socialCreditCode)
                .add("innerTag", innerTag)
                .add("param", param)
                .toBaseResponse<HashMap<String, Any?>>().await()

            // A missing or null "paid" falls through to payment; only an explicit true stops here.
            if (getDzPayInfo.containsKey("paid") && null != getDzPayInfo["paid"]) {
                //已交费
                if (getDzPayInfo["paid"] as Boolean) {
                    showTipInfoDialog("您已交费，无需再次交纳")
                    return@launch
                }
            }
            var paymentId: String? = getDzPayInfo["paymentId"]?.toString()
            if (paymentId.isNullOrEmpty()) {
                // A blank id becomes a single space so its slot in the pipe-joined goodsNo is
                // never empty, e.g. "TB01| |SH_PAY|code|tag"; the separate "paymentId" extra still
                // sends "" in that case.
                paymentId = " "
            } else {
                paymentId = getDzPayInfo["paymentId"].toString()
            }
            val clientId: String?
            val innerTag: String?
            val companyName: String?
            when (columnButtons.btnKey) {
                "SH_PAY", "SH_PAY_ANYTIME" -> {
                    clientId = recipientCorpSocialCreditCode
                    innerTag = recipientInnerTag
                    companyName = recipientCompanyName
                }
                "FH_PAY_ANYTIME", "FH_PAY" -> {
                    clientId = consignerCorpSocialCreditCode
                    innerTag = consignerInnerTag
                    companyName = consignerCompanyName
                }
                else -> {
                    clientId = null
                    innerTag = null
                    companyName = null
                }
            }
            //不需要交费
            if (getDzPayInfo.containsKey("amount") && getDzPayInfo["amount"].toString().toDouble() == 0.0) {
                RxBaseHttp.postJson("/api/wap/driver/transbill/finishPay").add("clientId", clientId)
                    .add("innerTag", innerTag).add("param", hashMapOf<String, Any?>().also {
                        it["transBillNo"] = waybill.transBillNo
                        val dzPay = hashMapOf<String, Any?>()
                        dzPay["transBillNo"] = waybill.transBillNo
                        dzPay["payStatus"] = "SUCCESS"
                        dzPay["clientId"] = clientId
                        dzPay["innerTag"] = innerTag
                        // Sends "" when the query returned no paymentId, not the single space used
                        // in goodsNo.
                        dzPay["dzPayId"] = getDzPayInfo["paymentId"]?.toString() ?: ""
                        it["t"] = dzPay
                        it["processStatus"] = columnButtons.btnKey
                        it["transBillNo"] = waybill.transBillNo
                        it["sourceSocialCode"] = clientId
                    }).toBaseResponse<Any>().await()
                showTipInfoDialog("您本次无需交费，请进行下一步操作")
                return@launch
            }
            //进入电子支付界面
            val intent = Intent(mActivity, DzPaymentActivity::class.java)
            intent.putExtra("carNo", waybill.carNo)
            intent.putExtra("clientId", clientId)
            intent.putExtra("innerTag", innerTag)
            // Fields are transBillNo, paymentId, btnKey, clientId and innerTag joined by "|", in
            // that fixed order.
            intent.putExtra(
                "goodsNo",
                "${waybill.transBillNo}|${paymentId}|${columnButtons.btnKey}|${clientId}|${innerTag}"
            )
            intent.putExtra("companyName", companyName)
            intent.putExtra("paymentId", getDzPayInfo["paymentId"]?.toString() ?: "")
            intent.putExtra("paymentName", getDzPayInfo["paymentName"]?.toString() ?: "")
            intent.putExtra("amount", getDzPayInfo["amount"]?.toString() ?: "")

            startActivity(intent)
        }, {
            // Network failures and failed casts or number parses above all end here as a tip
            // dialog.
            showTipInfoDialog(getMsgDesc(it))
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**
     * Delivery confirmation always uses the consigner-side code, credit code and tag with notice
     * type "con".
     */
    private fun confirmShipmentGps() {
        val wayBillH5 = WayBillH5()
        wayBillH5.transBillNo = waybill.transBillNo
        wayBillH5.businessType = businessType
        wayBillH5.carNo = waybill.carNo
        wayBillH5.noticeType = "con"
        wayBillH5.materialCode = consignerMaterialCode
        wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
        wayBillH5.innerTag = consignerInnerTag
        rxLifeScope.launch({
            RxBaseHttp.postJson("/app/v2/business/location/canConfirmDelivery").add("businessNo",waybill.transBillNo).toBaseResponse<String>()
                .await().apply {
                    // "UNPAID" opens the pay screen and "PAID" opens the map; any other reply does
                    // nothing.
                    if ("UNPAID" == this) {
                        startActivity(Intent(mActivity, ConfirmDeliveryPayActivity::class.java).also { it.putExtra("wayBillH5",wayBillH5) })
                    } else if ("PAID" == this) {
                        startActivity(Intent(mActivity, ConfirmDeliveryMapActivity::class.java).also { it.putExtra("wayBillH5",wayBillH5) })
                    }
                }
        }, {
            showTipInfoDialog(getMsgDesc(it))
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }
}
