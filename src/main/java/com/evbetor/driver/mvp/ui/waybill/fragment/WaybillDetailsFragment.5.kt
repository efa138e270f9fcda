package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.ReserveSuccessActivity
import com.evbetor.driver.mvp.ui.waybill.activity.UnloadPointActivity
import com.evbetor.driver.mvp.ui.waybill.dialog.CallNumberDialog
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.wrapper.param.toBaseResponse

class WaybillDetailsFragment : BaseTemplateFragment() {

    private lateinit var waybill: Waybill
    private lateinit var waybillDetailMap: HashMap<String, Any?>
    private lateinit var businessType: String

    /**
     * Counts calls to queuingInfo for the life of this fragment instance. It is reset only when it
     * reaches 5.
     */
    private var queuingInfoClickCount = 0

    private fun queuingInfo(socialCreditCode: String, innerTag: String) {

        // Every fifth call opens CallNumberDialog instead of sending the request, then resets the
        // count. Taps 1 to 4 each send a request, tap 5 opens the dialog, and tap 6 starts a new
        // cycle.
        ++queuingInfoClickCount
        if (queuingInfoClickCount == 5) {
            queuingInfoClickCount = 0
            CallNumberDialog(mActivity).show()
            return
        }

        // The last three lambdas handle errors, show the loading dialog before the request, and
        // hide it once the request ends.
        rxLifeScope.launch({
            queuingInfoRequest(socialCreditCode, innerTag, this@WaybillDetailsFragment)
        }, {
            showTipInfoDialog(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })

    }

    /**
     * Purchase bills use the recipient tag, while sell and allocate bills use the consigner tag.
     * Any other business type yields an empty string.
     */
    private fun getInnerTag(): String {
        when {
            BusinessHelper.isPurchase(businessType) -> {
                return getRecipientInnerTag()
            }
            BusinessHelper.isSell(businessType) || BusinessHelper.isAllocate(businessType) -> {
                return getConsignerInnerTag()
            }
            else -> return ""
        }
    }

    /**
     * A missing key and a null value both yield an empty string. The same holds for the getters
     * below.
     */
    private fun getRecipientInnerTag(): String {
        return when {
            waybillDetailMap.containsKey("recipientInnerTag") -> {
                waybillDetailMap["recipientInnerTag"]?.toString() ?: ""
            }
            else -> ""
        }
    }

    private fun getConsignerInnerTag(): String {
        return when {
            waybillDetailMap.containsKey("consignerInnerTag") -> {
                waybillDetailMap["consignerInnerTag"]?.toString() ?: ""
            }
            else -> ""
        }
    }

    private fun getRecipientCorpSocialCreditCode(): String {
        return when {
            waybillDetailMap.containsKey("recipientCorpSocialCreditCode") -> {
                waybillDetailMap["recipientCorpSocialCreditCode"]?.toString() ?: ""
            }
            else -> ""
        }
    }

    private fun getConsignerCorpSocialCreditCode(): String {
        return when {
            waybillDetailMap.containsKey("consignerCorpSocialCreditCode") -> {
                waybillDetailMap["consignerCorpSocialCreditCode"]?.toString() ?: ""
            }
            else -> ""
        }
    }

    private fun getRecipientCompanyName(): String {
        return when {
            waybillDetailMap.containsKey("recipientCompanyName") ->
                waybillDetailMap["recipientCompanyName"]?.toString() ?: ""
            else -> ""
        }
    }

    private fun getConsignerCompanyName(): String {
        return when {
            waybillDetailMap.containsKey("consignerCompanyName") ->
                waybillDetailMap["consignerCompanyName"]?.toString() ?: ""
            else -> ""
        }
    }

    /**
     * This follows the same side rule as getInnerTag. Allocate shares the consigner branch with
     * sell.
     */
    private fun getMaterialCode(): String {
        return when {
            BusinessHelper.isPurchase(businessType) -> getRecipientMaterialCode()
            BusinessHelper.isSell(businessType) -> getConsignerMaterialCode()
            BusinessHelper.isAllocate(businessType) -> getConsignerMaterialCode()
            else -> ""
        }
    }

    private fun getRecipientMaterialCode(): String {
        return when {
            waybillDetailMap.containsKey("recipientMaterialCode") -> waybillDetailMap["recipientMaterialCode"]?.toString() ?: ""
            else -> ""
        }
    }

    private fun getConsignerMaterialCode(): String {
        return when {
            waybillDetailMap.containsKey("consignerMaterialCode") -> waybillDetailMap["consignerMaterialCode"]?.toString() ?: ""
            else -> ""
        }
    }

    private fun reserveUnload() {
        rxLifeScope.launch({

            // The side is chosen from the reserve button's visible text. A load reservation, or
            // any allocate bill, uses the consigner fields. Everything else uses the recipient
            // fields.
            val loadBusiness = isReserveLoad()

            var innerTag = ""
            var clientId = ""

            if (loadBusiness) {
                innerTag = waybillDetailMap["consignerInnerTag"]?.toString() ?: ""
                clientId = waybillDetailMap["consignerCorpSocialCreditCode"]?.toString() ?: ""
            } else {
                if (BusinessHelper.isAllocate(businessType)) {
                    innerTag = waybillDetailMap["consignerInnerTag"]?.toString() ?: ""
                    clientId = waybillDetailMap["consignerCorpSocialCreditCode"]?.toString() ?: ""
                } else {
                    innerTag = waybillDetailMap["recipientInnerTag"]?.toString() ?: ""
                    clientId = waybillDetailMap["recipientCorpSocialCreditCode"]?.toString() ?: ""
                }
            }

            val param = hashMapOf<String, Any>()
            param["transBillNo"] = waybill.transBillNo

            // If their keys are missing, clientId and innerTag are sent as empty strings.
            val appointmentStatus = RxBaseHttp.postJson("/api/wap/driver/transbill/signAppointmentStatus")
                .add("clientId", clientId)
                .add("innerTag", innerTag)
                .add("param", param)
                .toBaseResponse<HashMap<String, Any>>()
                .await()

            // Only the three status values below act. A missing or unknown status does nothing
            // beyond hiding the loading dialog.
            val appointStatus = appointmentStatus["appointmentStatus"]

            if (appointStatus == "NO_APPOINTMENT") {
                // 未预约
                val intent = Intent(mActivity, UnloadPointActivity::class.java)
                intent.putExtra("innerTag", innerTag)
                intent.putExtra("socialCreditCode", clientId)
                intent.putExtra("transBillNo", waybill.transBillNo)
                startActivity(intent)
            } else if (appointStatus == "NO_NEED_APPOINTMENT") {

                showTipInfoDialog("您无需预约")

            } else if (appointStatus == "BOOKED") {
                // 预约成功
                val intent = Intent(mActivity, ReserveSuccessActivity::class.java)
                intent.putExtra("innerTag", innerTag)
                intent.putExtra("socialCreditCode", clientId)
                intent.putExtra("transBillNo", waybill.transBillNo)
                intent.putExtra("transBillNo",waybill.transBillNo)
                startActivity(intent)
            }

        },{
            showTipInfoDialog(it.msgDesc)
        },{
            showLoadingDialog(getStringXml(R.string.loading),false)
        },{
            hideLoadingDialog()
        })
    }

    private fun isReserveLoad(): Boolean {
        // view!! throws if the fragment's view is not created, so call this only while the view
        // exists. A hidden button always counts as false.
        val btnReserve = view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve)
        if (btnReserve.visibility == View.VISIBLE) {
            if (btnReserve.text.toString() == "预约装货") {
                return true
            }
        }
        return false
    }

    private fun isReserveUnload(): Boolean {
        val btnReserve = view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve)
        if (btnReserve.visibility == View.VISIBLE) {
            if (btnReserve.text.toString() == "预约卸货") {
                return true
            }
        }
        return false
    }

    private fun startExecutionAndFinishWaybill(processStatus: String) {

        var message:String? = null
        var submit:String? = null
        // Only BEGIN and FINISH set the dialog text. Any other status leaves message and submit
        // null, and the dialog is still shown.
        when (processStatus) {
            "BEGIN" -> {
                message = "是否开始执行该运单？"
                submit = "开始执行"
            }
            "FINISH" -> {
                message = "是否结束该运单？"
                submit = "结束运单"
            }
        }

        THDialog(mActivity).setTitle("提示")
            .setMessage(message)
            .setSubmit(submit)
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onYesListenr() {

                    val bodyParam = HashMap<String, Any?>()
                    bodyParam["transBillNo"] = waybill.transBillNo
                    bodyParam["businessType"] = businessType
                    bodyParam["processStatus"] = processStatus

                    // Offline bills add the source code and inner tag to the request. Online bills
                    // send only transBillNo, businessType and processStatus.
                    if (waybill.offlineBill) {
                        bodyParam["offlineBill"] = waybill.offlineBill
                        bodyParam["sourceSocialCode"] = waybillDetailMap["sourceSocialCode"]?.toString() ?: ""
                        bodyParam["innerTag"] = getInnerTag()
                    }

                    rxLifeScope.launch({
                        // This resolves to the two-argument overload, not to this method, which
                        // takes a single String.
                        startExecutionAndFinishWaybill(bodyParam, this@WaybillDetailsFragment)
                    }, {
                        showTipInfoDialog(it.msgDesc)
                    }, {
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    }, {
                        hideLoadingDialog()
                    })
                }

                override fun onNoListener() {

                }
            }).showDialog()
    }

}
