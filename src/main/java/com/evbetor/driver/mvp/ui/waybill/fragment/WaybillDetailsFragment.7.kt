package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toBaseResponse
import rxhttp.wrapper.param.RxBaseHttp

class WaybillDetailsFragment : BaseTemplateFragment() {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        // Only this exact string triggers a detail refresh. Other strings are ignored.
        if (data == "refreshWaybillDetail") {
            refreshWaybillData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(hashMap: HashMap<String, Any>) {
        // isVisible is nullable, so comparing with true treats null the same as false. Events that
        // arrive while not visible are dropped, including the super handling.
        if (isVisible == true) {
            super.onEvent(hashMap)
            when (hashMap["event"]) {
                // 表头按钮
                "columnButton" -> {
                    val fields = hashMap["data"] as Fields
                    val position = hashMap["position"] as Int
                    // The position indexes into columnButtonList. This throws if the list is null
                    // or the position is out of range.
                    columnButtonClick(fields.columnButtonList!![position])
                }
            }
        }
    }

    private fun showBottomBtn(bottomBtnList: List<ColumnButtons>?) {
        // The old buttons are cleared first so that repeated calls replace the bar rather than
        // append to it.
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).removeAllViews()
        if (bottomBtnList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
        } else {
            bottomBtnList.forEachIndexed { index, columnButtons ->
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_waybill_details_bottom_button,
                        requireView().findViewById<LinearLayout>(R.id.ll_bottom_button) as ViewGroup, false)
                // A width of 0 with weight 1 makes every button take an equal share of the row.
                view.layoutParams = LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                view.findViewById<QMUIRoundButton>(R.id.bottom_btn_menu).setChangeAlphaWhenPress(true)
                view.findViewById<QMUIRoundButton>(R.id.bottom_btn_menu).text = columnButtons.btnName
                view.findViewById<QMUIRoundButton>(R.id.bottom_btn_menu).setOnClickListener {
                    bottomButtonClick(columnButtons)
                }
                // The last button hides its divider so that no separator trails the row.
                if (index == bottomBtnList.size - 1) {
                    view.findViewById<View>(R.id.bottom_view_line).visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).addView(view)
            }
        }
    }

    private lateinit var waybill: Waybill

    /**
     * 运单明细页机构类型
     */
    private lateinit var businessType: String

    /**
     * 存放运单信息Map
     */
    private lateinit var waybillDetailMap: HashMap<String, Any>

    /**
     * 上次轮询得到的运单状态时间
     */
    private var waybillStatusTime: String? = null

    /**
     * 轮询，检测运单状态是否发生改变
     */
    private fun repeatWaybillStatus() {
        //启动协程 每8秒查询一次运单状态
        rxLifeScope.launch {
            //延迟8秒之后再查询
            delay(8000)

            // This loop has no exit condition of its own. It stops only when rxLifeScope cancels
            // the coroutine, and a failed request ends it early.
            while (true) {
                val newWaybillStatusTime =
                    RxBaseHttp.postJson("/api/wap/driver/transbill/pollingStatus")
                        .add("transBillNo", waybill.transBillNo)
                        .toBaseResponse<String>().await()
                // The first poll only records a baseline, because a refresh needs a non-empty
                // previous value that differs from the new one. For example, null then "t1" only
                // stores "t1", and "t1" then "t2" refreshes. An empty or null response is stored
                // too, so the poll after it cannot trigger a refresh.
                if (!waybillStatusTime.isNullOrEmpty() && waybillStatusTime != newWaybillStatusTime) {
                    refreshWaybillData()
                }
                waybillStatusTime = newWaybillStatusTime

                //延迟8秒之后再查询
                delay(8000)
            }
        }
    }

    /**
     * 是否可见
     */
    private var isVisible: Boolean? = false

    /**
     * 查看电子磅单
     */
    private fun electronPound() {
        // Allocate shares the sell pound type, and any other business type leaves type as null.
        val type = when {
            BusinessHelper.isPurchase(businessType) -> {
                "ELECTRON_POUND_OMS_SH"
            }
            BusinessHelper.isSell(businessType) -> {
                "ELECTRON_POUND_OMS_FH"
            }
            BusinessHelper.isAllocate(businessType) -> {
                "ELECTRON_POUND_OMS_FH"
            }
            else -> {
                null
            }
        }
        val url =
            Url.H5_URL + "driver/nElectronTips?type=${type}&innerTag=${getInnerTag()}&token=Bearer ${UserManager.getInstance().user.access_token}&corpSocialCreditCode=${getSocialCreditCode()}&transBillNo=${waybill.transBillNo}&materialCode=${getMaterialCode()}&from=driver"

        val bundle = Intent(mActivity, WebTitleActivity::class.java)
        bundle.putExtra("title", "电子磅单")
        bundle.putExtra("url", url)
        startActivity(bundle)
    }

    /**
     * 弹出提示信息
     * @param message String
     */
    private fun showTipInfoDialog(message: String) {
         THDialog(mActivity).setTitle("提示").setMessage(message).setCancel(null)
           .setOnMessageListener(object : OnMessageDialogListener {
               override fun onConfirm() {
               }
           }).showDialog()
    }

    /**
     * 获取运单明细
     * @return HashMap<String, Any>
     */
    private suspend fun getWaybillDetailsMap(): HashMap<String, Any> {
        val params = hashMapOf<String, Any?>()

        // Carpool bills use the same pipelines as normal bills but also send subNos. For example,
        // "A,B" becomes ["A", "B"], and a null subBusinessNo gives null.
        val (purchase, sell) = when {
            isSpell() -> {
                // 拼车业务
                params["subNos"] = waybill.subBusinessNo?.split(",")
                "PURCHASE_PIPELINE" to "SELL_PIPELINE"
            }
            isInterconnection() -> {
                // 互联运单
                "CONN_PURCHASE_PIPELINE" to "CONN_SELL_PIPELINE"
            }
            else -> {
                //正常运单
                "PURCHASE_PIPELINE" to "SELL_PIPELINE"
            }
        }
        params["transBillNo"] = waybill.transBillNo
        params["purchaseButtonFK"] = purchase
        params["sellButtonFK"] = sell

        // The offline fields are sent only for offline bills.
        if (waybill.offlineBill) {
            params["offlineBill"] = waybill.offlineBill
            params["sourceSocialCode"] = waybill.sourceSocialCode
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/getTransBillInfo").addAll(params)
            .toBaseResponse<HashMap<String, Any>>().await()
    }

    /**
     * 获取运单明细模板
     * @return FromData
     */
    private suspend fun getTemplate(): FromData {
        var functionKey: String? = null
        var key1: String? = null
        // If no business type matches, functionKey and key1 stay null and are sent as they are.
        when {
            BusinessHelper.isPurchase(businessType) -> {
                // 采购
                functionKey =
                    if (isSpell()) "spellDetailForConsumeWebPurchase" else "transbillDetailForDriverAppPurchase"
                key1 = getRecipientMaterialCode()
            }
            BusinessHelper.isSell(businessType) -> {
                // 销售
                functionKey =
                    if (isSpell()) "spellDetailForConsumeWebSell" else "transbillDetailForDriverAppSell"
                key1 = getConsignerMaterialCode()
            }
            BusinessHelper.isAllocate(businessType) -> {
                // 调拨
                functionKey =
                    if (isSpell()) "spellDetailForConsumeWebAllocate" else "transbillDetailForDriverAppAllocate"
                key1 = getConsignerMaterialCode()
            }
        }
        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", waybillDetailMap["sourceSocialCode"]?.toString() ?: "")
            .add("functionKey", functionKey)
            .add("key1", key1)
            .toBaseResponse<FromData>().await()
    }

    /**
     * 获取另一个机构对应的模板
     * @return FromData
     */
    private suspend fun getOtherPartTemplate(): FromData {
        val sourceSocialCode: String?
        val functionKey: String?
        val key1: String?
        when {
            // This fetches the counterpart's template. Purchase asks for the consigner's sell
            // template, and sell asks for the recipient's purchase template. Allocate and any
            // other type send all three values as null.
            BusinessHelper.isPurchase(businessType) -> {
                //当前是采购装对方字段，另一方为发货方发送功能键为销售的模板
                sourceSocialCode = getConsignerCorpSocialCreditCode()
                functionKey = "transbillDetailForDriverAppSell"
                key1 = getConsignerMaterialCode()
            }
            BusinessHelper.isSell(businessType) -> {
                //当前是销售装对方字段，另一方为收货方发送功能键为采购的模板
                sourceSocialCode = getRecipientCorpSocialCreditCode()
                functionKey = "transbillDetailForDriverAppPurchase"
                key1 = getRecipientMaterialCode()
            }
            else -> {
                sourceSocialCode = null
                functionKey = null
                key1 = null
            }
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", sourceSocialCode)
            .add("functionKey", functionKey)
            .add("key1", key1)
            .toBaseResponse<FromData>().await()
    }

    /**
     * 获取子表数据
     * @return List<HashMap<String, Any>>
     */
    private suspend fun getSubsetData(): List<HashMap<String, Any>> {
        return RxBaseHttp.postJson("/api/wap/driver/transbill/loadBillOutInfo")
            .add("clientId", getSocialCreditCode())
            .add("innerTag", getInnerTag())
            .add("param", hashMapOf(
                "transBillNo" to waybill.transBillNo, "businessType" to businessType, "queryType" to "details"
            ))
            .toBaseResponse<List<HashMap<String, Any>>>().await()
    }

    /**
     * 获取自定义按钮
     * @return String
     */
    private suspend fun getCustomBtn(): String {
        return RxBaseHttp.postJson("/app/v2/functionKey/getFunctionKey")
            .add("clientId", getSocialCreditCode())
            .add("innerTag", getInnerTag())
            .add("param", hashMapOf(
                "transBillNo" to waybill.transBillNo,
                "processStatus" to waybillDetailMap["status"]
            ))
            .toBaseResponse<String>().await()
    }
}
