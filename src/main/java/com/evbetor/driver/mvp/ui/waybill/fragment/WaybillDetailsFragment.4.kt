package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.activity.CustomInfoActivity
import com.evbetor.driver.mvp.ui.activity.SignGpsActivity
import com.evbetor.driver.mvp.ui.activity.UploadMultipleImageActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.mvp.ui.dialog.QRCodeWaybillDialog
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.PoundDetailsActivity
import com.evbetor.driver.mvp.ui.waybill.activity.SettlementListActivity

class WaybillDetailsFragment : BaseTemplateFragment() {

    internal lateinit var businessType: String//业务类型

    internal lateinit var waybill: Waybill//运单

    private var isIncludeModifyPoundButton: Boolean = false//是否支持磅单修改

    /**
     * Read by VIEW_POUND, GPS sign, pound entry and settle-card buttons; it must be assigned
     * before any of them is tapped, or the lateinit access throws.
     */
    private lateinit var waybillDetailMap: HashMap<String, Any>//详情

    /**
     * Buttons of type "CF" open a native page by form code; every other type is dispatched on
     * btnKey, and keys not listed below do nothing.
     */
    private fun bottomButtonClick(columnButtons: ColumnButtons) {
        if (columnButtons.type == "CF") {
            val cls: Class<*>
            // Only "settleInfo" opens the settlement list; every other CF key opens the image
            // upload page.
            cls = if (columnButtons.btnKey == "settleInfo") {
                SettlementListActivity::class.java
            } else {
                UploadMultipleImageActivity::class.java
            }
            val intent = Intent(mActivity, cls)
            val wayBillH5 = WayBillH5()
            wayBillH5.formCode = columnButtons.btnKey
            // In interconnected waybills the counterpart's credit code is sent: the consigner's
            // for purchase, the recipient's otherwise. Otherwise the fragment's own code is used.
            if (isInterconnection) {
                if (BusinessHelper.isPurchase(businessType)) {
                    wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                } else {
                    wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                }
            } else {
                wayBillH5.socialCreditCode = socialCreditCode
            }
            wayBillH5.btn = columnButtons.btnName
            wayBillH5.innerTag = innerTag
            wayBillH5.transBillNo = waybill.transBillNo
            intent.putExtra("wayBill", waybill)
            intent.putExtra("wayBillH5", wayBillH5)
            startActivity(intent)
        } else {
            // A button without a key is ignored.
            val btnKey = columnButtons.btnKey ?: return
            when (btnKey) {
                "DOWNLOAD_ELECTRON_QA" -> {
                    // Sell and allocate share the shipping-side type. Any other business type
                    // leaves it null, and StringBuilder writes that as the text "null" in the
                    // query.
                    val type: String? = if (BusinessHelper.isPurchase(businessType)) {
                        "ELECTRON_QA_OMS_SH"
                    } else if (BusinessHelper.isSell(businessType)) {
                        "ELECTRON_QA_OMS_FH"
                    } else if (BusinessHelper.isAllocate(businessType)) {
                        "ELECTRON_QA_OMS_FH"
                    } else {
                        null
                    }
                    // The access token is sent in the query with a "Bearer " prefix.
                    val url = StringBuilder()
                        .append(Url.H5_URL)
                        .append("driver/nElectronTips")
                        .append("?type=").append(type)
                        .append("&innerTag=").append(innerTag)
                        .append("&token=").append("Bearer ").append(UserManager.instance.user.access_token)
                        .append("&corpSocialCreditCode=").append(socialCreditCode)
                        .append("&transBillNo=").append(waybill.transBillNo)
                        .append("&materialCode=").append(materialCode)
                        .append("&from=driver")
                        .toString()
                    val intent = Intent(mActivity, WebTitleActivity::class.java)
                    intent.putExtra("title", "电子质检单")
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
                "VIEW_POUND" -> {
                    val intent2 = Intent(mActivity, PoundDetailsActivity::class.java)
                    intent2.putExtra("isSpell", isSpell)
                    intent2.putExtra("waybillDetailMap", this.waybillDetailMap)
                    intent2.putExtra("isIncludeModifyPoundButton", isIncludeModifyPoundButton)
                    startActivity(intent2)
                }
                "FH_SIGN_PIC" -> {
                    //1 查看已上传签收照片(卖货--发货-签收)
                    showCheckPhotoDialog(consignerCorpSocialCreditCode, consignerMaterialCode)
                }
                "SH_SIGN_PIC" -> {
                    //2 查看已上传签收照片(买货--收货-签收)
                    showCheckPhotoDialog(recipientCorpSocialCreditCode, recipientMaterialCode)
                }
                "BEGIN" -> {
                    //3 开始执行
                    startExecutionAndFinishWaybill("BEGIN")
                }
                "FH_GPS_SIGN", "SH_GPS_SIGN" -> {
                    //4 GPS签收 FH_GPS_SIGN 发货方 SH_GPS_SIGN 收货方
                    val intent4 = Intent(mActivity, SignGpsActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.transBillNo = waybill.transBillNo
                    // The receiving side sends recipient code, material and "rec"; the shipping
                    // side sends consigner values and "con".
                    if (btnKey == "SH_GPS_SIGN") {
                        wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                        wayBillH5.materialCode = recipientMaterialCode
                        wayBillH5.noticeType = "rec"
                    } else {
                        wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                        wayBillH5.materialCode = consignerMaterialCode
                        wayBillH5.noticeType = "con"
                    }
                    wayBillH5.businessType = businessType
                    // A missing carNo is sent as an empty string.
                    val carNo = waybillDetailMap["carNo"]?.toString() ?: ""
                    wayBillH5.carNo = carNo
                    wayBillH5.innerTag = innerTag
                    intent4.putExtra("wayBillH5", wayBillH5)
                    startActivity(intent4)
                }

                "QR_CODE" -> {//弹出运单二维码
                    val waybillQRCodeDialog = QRCodeWaybillDialog(mActivity, waybill.transBillNo, waybill.carNo)
                    waybillQRCodeDialog.show()
                }
                "CONFIRM_SHIPMENT_GPS" -> {//6 确认发货
                    confirmShipmentGps()
                }
                "BTN_FINISH" -> {//6 完成
                    startExecutionAndFinishWaybill("FINISH")

                }
                "DOWNLOAD_ELECTRON_POUND" -> {//7 下载电子磅单
                    loadRewardVideo(3, "0000000749", "", "")
                }
                "FH_MORE_INFO", "SH_MORE_INFO" -> {
                    //8 发货更多信息 收货更多信息
                    val url = StringBuilder()
                        .append(Url.H5_URL)
                        .append("driver/moreInfo?transBillNo=").append(waybill.transBillNo)
                        .append("&businessType=").append(businessType)
                        .append("&token=").append("Bearer ").append(UserManager.instance.user.access_token)
                        .append("&clientId=")
                        .append(
                            if (BusinessHelper.isPurchase(businessType)) {
                                recipientCorpSocialCreditCode
                            } else {
                                consignerCorpSocialCreditCode + "&innerTag=" +
                                        if (BusinessHelper.isPurchase(businessType)) {
                                            recipientInnerTag
                                        } else {
                                            consignerInnerTag + "&mainTransBillNo=" + waybill.subBusinessNo
                                        }

                            }
                        )
                        .toString()
                    val intent = Intent(mActivity, WebTitleActivity::class.java)
                    // Both keys share one URL and differ only in the page title.
                    if (columnButtons.btnKey == "FH_MORE_INFO") {
                        intent.putExtra("title", "发货更多信息")
                    } else {
                        intent.putExtra("title", "收货更多信息")
                    }
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
                "FH_SIGN" -> {//9 发货
                    signNoPicData("SELL", consignerCorpSocialCreditCode, consignerMaterialCode, intArrayOf(2, 3))
                }

                "SH_SIGN" -> {//9 收货
                    signNoPicData("PURCHASE", recipientCorpSocialCreditCode, recipientMaterialCode, intArrayOf(1, 3))
                }

                "FH_CONFIRM_DELIVER" -> {//10 确认发货(新增磅单)
                    // Shipping confirmation opens pound entry with "con"; SH_CONFIRM_RECEIVING
                    // below does the same with "rec".
                    val intent2 = Intent(mActivity, AddPoundActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.noticeType = "con"
                    wayBillH5.businessType = businessType
                    wayBillH5.transBillNo = waybill.transBillNo
                    intent2.putExtra("wayBillH5", wayBillH5)
                    intent2.putExtra("waybillDetailMap", this.waybillDetailMap)
                    startActivity(intent2)
                }
                "FH_PAY", "SH_PAY" -> {
                    paymentForRecipientAndConsigner(columnButtons)
                }
                "SH_CONFIRM_RECEIVING" -> {
                    //11 确认收货(新增磅单)
                    val intent2 = Intent(mActivity, AddPoundActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.noticeType = "rec"
                    wayBillH5.businessType = businessType
                    wayBillH5.transBillNo = waybill.transBillNo
                    intent2.putExtra("wayBillH5", wayBillH5)
                    intent2.putExtra("waybillDetailMap", this.waybillDetailMap)
                    startActivity(intent2)
                }
                "BANK_SETTLE_CARD" -> {//12 补充结算卡
                    val intent3 = Intent(mActivity, CustomInfoActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.transBillNo = waybill.transBillNo
                    wayBillH5.functionKey = "driverInfoSuppleForConsumeWeb"

                    if (isInterconnection) {
                        // In interconnected waybills the side is chosen from the detail map's
                        // currentBusiness, not from businessType; a missing entry is passed as an
                        // empty string.
                        val currentBusiness = waybillDetailMap["currentBusiness"]?.toString() ?: ""
                        if (BusinessHelper.isPurchase(currentBusiness)) {
                            // A purchase current business reports against the consigner; anything
                            // else reports against the recipient.
                            wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                            wayBillH5.key1 = consignerMaterialCode
                            wayBillH5.noticeType = "con"
                        } else {
                            wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                            wayBillH5.key1 = recipientMaterialCode
                            wayBillH5.noticeType = "rec"
                        }
                    } else {
                        wayBillH5.socialCreditCode = socialCreditCode
                        wayBillH5.key1 = materialCode
                        // Outside interconnection the notice side follows businessType: purchase
                        // means receiving, otherwise shipping.
                        if (BusinessHelper.isPurchase(businessType)) {
                            wayBillH5.noticeType = "rec"
                        } else {
                            wayBillH5.noticeType = "con"
                        }
                    }

                    // Only offline bills also carry the source code, inner tag and business type.
                    if (waybill.offlineBill) {
                        wayBillH5.sourceSocialCode = waybill.sourceSocialCode
                        wayBillH5.innerTag = innerTag
                        wayBillH5.businessType = businessType
                    }
                    intent3.putExtra("wayBill", waybill)
                    intent3.putExtra("wayBillH5", wayBillH5)
                    startActivity(intent3)
                }
            }
        }
    }

    /**
     * 刷新运单数据
     */
    internal fun refreshWaybillData() {
        // Reloads through the base template's data fetch; it does not itself reset any field held
        // here.
        getData()
    }

    /**
     * 是否拼车
     */
    private val isSpell: Boolean
        get() {
            // Treated as a carpool when subBusinessNo is non-null and non-empty; VIEW_POUND
            // forwards this flag.
            return !waybill.subBusinessNo.isNullOrEmpty()
        }

    /**
     * 是否互联互通
     */
    private val isInterconnection: Boolean
        get() {
            val showTags = waybill.showTags?.split(",")
            // Tags are comma-separated and the second entry must be exactly "CONNECTIVITY":
            // "A,CONNECTIVITY" gives true, while "CONNECTIVITY" alone or "CONNECTIVITY,A" gives
            // false.
            return !showTags.isNullOrEmpty() && showTags.size > 1 && showTags[1] == "CONNECTIVITY"
        }
}
