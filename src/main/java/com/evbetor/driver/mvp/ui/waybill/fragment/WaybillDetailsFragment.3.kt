package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import androidx.lifecycle.rxLifeScope
import com.evbetor.baselib.util.LogUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.CheckPointActivity
import com.evbetor.driver.mvp.ui.activity.RepeatCheckActivity
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.ManualPaymentActivity
import com.evbetor.driver.mvp.ui.waybill.activity.QueueListActivity
import com.brabevel.yesdk.ad.RewardVideoAd

class WaybillDetailsFragment : BaseTemplateFragment() {
    private var isLoaded: Boolean = false
    private var ad: RewardVideoAd? = null
    /**
     * Both lateinit fields must be assigned before any button click is handled; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var businessType: String
    lateinit var waybill: Waybill

    /**
     * Only type 1, 2 and 3 act; any other type does nothing. Type 3 takes no code or tag.
     */
    private fun loadRewardVideo(type: Int, adId: String, socialCreditCode: String, innerTag: String) {
                    when (type) {
                        1 -> {
                            //排队情况
                            queuingInfo(socialCreditCode, innerTag)
                        }

                        2 -> {
                            //排队列表
                            val intent = Intent(mActivity, QueueListActivity::class.java)
                            intent.putExtra("socialCreditCode", socialCreditCode)
                            intent.putExtra("innerTag", innerTag)
                            // The queue list gets the waybill number as well as the corp code and
                            // tag, so waybill must be set before this runs.
                            intent.putExtra("transBillNo", waybill.transBillNo)
                            startActivity(intent)
                        }

                        3 -> {
                            electronPound()
                        }

                    }
    }
    private fun adShow(){
        // Shows only when the load flag is set and an ad instance exists; otherwise it only logs,
        // and the caller gets no signal that nothing was shown.
        if(isLoaded && ad!=null) {
            //广告已加载，播放广告
            ad?.show()
        }else{
            LogUtil.e(TAG, "广告未加载，无法展示")
        }

    }
    private fun columnButtonClick(columnButtons: ColumnButtons) {
        // SH_ keys always read the recipient fields and FH_ keys the consigner fields. A key
        // matching no branch does nothing.
        when (columnButtons.btnKey) {

            "SH_PAY_ANYTIME", "FH_PAY_ANYTIME" -> {
                paymentForRecipientAndConsigner(columnButtons)
            }

            "SH_PAY_MANUAL", "FH_PAY_MANUAL" -> {
                val intent = Intent(mActivity, ManualPaymentActivity::class.java)
                intent.putExtra("carNo", waybill.carNo)
                intent.putExtra(
                    "clientId",
                    if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    }
                )
                intent.putExtra(
                    "innerTag", if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
                intent.putExtra(
                    "goodsNo", waybill.transBillNo + "| |" + columnButtons.btnKey +
                            "|" + if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    } + "|"  + if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
                intent.putExtra(
                    "companyName",
                    if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientCompanyName
                    } else {
                        consignerCompanyName
                    }
                )
                startActivity(intent)

            }
            "SH_QUEUE_LIST", "FH_QUEUE_LIST" -> {

                // The queue-list keys use type 2, while the situation, my-queue and inner-queue
                // keys below all use type 1 and reach the same queuing-info call.
                loadRewardVideo(
                    2, "0000000748",
                    if (columnButtons.btnKey == "SH_QUEUE_LIST") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_QUEUE_LIST") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )


            }
            "SH_QUEUE_SITUATION", "FH_QUEUE_SITUATION" -> {
                //排队情况
                loadRewardVideo(
                    1, "0000000748",
                    if (columnButtons.btnKey == "SH_QUEUE_SITUATION") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_QUEUE_SITUATION") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
            }
            "SH_MY_QUEUE", "FH_MY_QUEUE" -> {
                //排队情况
                loadRewardVideo(
                    1, "0000000748",
                    if (columnButtons.btnKey == "SH_MY_QUEUE") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_MY_QUEUE") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
            }

            "SH_INNER_QUEUE", "FH_INNER_QUEUE" -> {
                loadRewardVideo(
                    1, "0000000748",
                    if (columnButtons.btnKey == "SH_INNER_QUEUE") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_INNER_QUEUE") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )

            }

            "SH_SIGN_POINTS" -> {
                val intent = Intent(mActivity, CheckPointActivity::class.java)
                intent.putExtra("socialCreditCode", recipientCorpSocialCreditCode)
                intent.putExtra("materialCode", recipientMaterialCode)
                // Recipient-side sign points are sent as PURCHASE and consigner-side ones as SELL.
                intent.putExtra("businessType", "PURCHASE")
                startActivity(intent)
            }

            "FH_SIGN_POINTS" -> {
                val intent = Intent(mActivity, CheckPointActivity::class.java)
                intent.putExtra("socialCreditCode", consignerCorpSocialCreditCode)
                intent.putExtra("materialCode", consignerMaterialCode)
                intent.putExtra("businessType", "SELL")
                startActivity(intent)
            }
            "FH_SIGN_PICS","SH_SIGN_PICS" ->{
                // Collect the extra actions available on the check page
                var btn = ""
                // Checks both FH and SH action lists whatever key was pressed, so the label list
                // covers both sides. Each match appends one comma-separated label, photo labels
                // before re-sign labels. For example, with only FH_SIGN_REPIC and SH_RESIGN
                // present, btn is "补录照片,重新签到"; with none it stays empty.
                getBtnFhEnum().firstOrNull { it.btnKey == "FH_SIGN_REPIC" }?.let {
                    btn = if (btn.isEmpty()) "补录照片" else "$btn,补录照片"
                }
                getBtnShEnum().firstOrNull { it.btnKey == "SH_SIGN_REPIC" }?.let {
                    btn = if (btn.isEmpty()) "补录照片" else "$btn,补录照片"
                }

                getBtnFhEnum().firstOrNull {  it.btnKey == "FH_RESIGN" }?.let {
                    btn = if (btn.isEmpty()) "重新签到" else "$btn,重新签到"
                }
                getBtnShEnum().firstOrNull {  it.btnKey == "SH_RESIGN" }?.let {
                    btn = if (btn.isEmpty()) "重新签到" else "$btn,重新签到"
                }

                val wayBillH5 = WayBillH5()
                // Only the exact key "FH_SIGN_PICS" selects the consigner side; every other key
                // reaching this branch gets "rec" and the recipient material code.
                if (columnButtons.btnKey =="FH_SIGN_PICS") {
                    wayBillH5.noticeType = "con"
                    wayBillH5.materialCode = consignerMaterialCode
                } else {
                    wayBillH5.noticeType = "rec"
                    wayBillH5.materialCode = recipientMaterialCode
                }

                wayBillH5.transBillNo = waybill.transBillNo
                wayBillH5.businessType = businessType
                wayBillH5.btn = btn
                val intent = Intent(mActivity, RepeatCheckActivity::class.java)
                intent.putExtra("wayBillH5", wayBillH5)
                startActivity(intent)

            }
        }
    }
    private fun showCheckPhotoDialog(
        socialCreditCode: String,
        materialCode: String,
    ) {
        // Runs in rxLifeScope, so the request is tied to this fragment's lifecycle. The blocks are
        // the request, the error handler, the start hook and the finish hook.
        rxLifeScope.launch(
            {
                checkPhotoDialogRequest(socialCreditCode, materialCode,this@WaybillDetailsFragment)
            },
            {
                // Failures surface only as a tip dialog built from the error's message
                // description.
                showTipInfoDialog(it.getMsgDesc())
            },
            {
                showLoadingDialog(getStringXml(R.string.loading), false)
            },
            {
                // Hides the loading dialog shown by the start hook once the request has finished.
                hideLoadingDialog()
            }

        )
    }
}
