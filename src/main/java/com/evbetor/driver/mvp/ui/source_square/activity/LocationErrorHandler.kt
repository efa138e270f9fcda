/*
 * Error callback that routes on the throwable's getMsgKey value. Each of three known keys opens a
 * THDialog, and any other key shows the getMsgDesc text as a long toast. The two not-audited keys
 * offer only a back button, whose listener finishes the activity. The carrier_grab_tips key asks
 * for consent with cancel and agree buttons, and agreeing calls commitArchiver through
 * CarrierGrabConfirmListener.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.parser.getMsgKey
import com.evbetor.driver.mvp.ui.dialog.THDialog

class LocationErrorHandler constructor(private val activity: BiddingGrabActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // The car number from getCarNo() and supplySquare.sourceCompanyName are concatenated into
        // the messages unchanged, so a null value becomes the text "null".
        when (getMsgKey(it)) {
            "carrier_car_not_audit" -> THDialog(activity.mActivity)
                .setTitle("提示")
                .setMessage("您提交的车辆" + activity.getCarNo() + "未通过承运商审核，请联系承运商")
                .setCancel(null)
                .setSubmit("返回")
                .setOnMessageListener(CarNotAuditFinishListener(activity))
                .showDialog()
            "carrier_driver_not_audit" -> THDialog(activity.mActivity)
                .setTitle("提示")
                .setMessage("您提交的司机信息未通过承运商审核，请联系承运商")
                .setCancel(null)
                .setSubmit("返回")
                .setOnMessageListener(DriverNotAuditFinishListener(activity))
                .showDialog()
            "carrier_grab_tips" -> THDialog(activity.mActivity)
                .setTitle("提示")
                .setMessage(
                    "您的信息未经过"
                        + activity.supplySquare.sourceCompanyName
                        + "审核系统会将您的身份证信息及车辆信息发送给"
                        + activity.supplySquare.sourceCompanyName
                        + "，是否同意发送"
                )
                .setCancel("取消")
                .setSubmit("同意并发送")
                .setOnMessageListener(CarrierGrabConfirmListener(activity))
                .showDialog()
            else -> ToastUtil.showLong(getMsgDesc(it))
        }
    }
}
