/*
 * Asks the server for the queue status of the current waybill and shows the reply as a message in
 * a THDialog. The request sends the client code, the inner tag and the waybill number, then
 * suspends until a String arrives. The dialog goes into the fragment's queuingInfoDialog property.
 * Its submit button calls queuingInfo again with the same two arguments, and its cancel button
 * does nothing. If await throws, the exception propagates, so no dialog is built.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.ui.dialog.THDialog
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 处理排队信息
 */
suspend fun WaybillDetailsFragment.queuingInfoRequest(
    socialCreditCode: String,
    innerTag: String
) {
    // The waybill number is nested under "param", while clientId and innerTag sit at the top level
    // of the JSON body.
    val msg =
        RxBaseHttp.postJson("/api/wap/driver/transbill/transBillQueue")
            .add("clientId", socialCreditCode)
            .add("innerTag", innerTag)
            .add("param", hashMapOf("transBillNo" to waybill.transBillNo))
            .toParser<String>(object : BaseResponseParser<String>() {})
            .await()
    // The title, message and button setters chain, so the whole dialog is set up before showDialog
    // runs.
    queuingInfoDialog = THDialog(mActivity).setTitle("提示").setMessage(msg)
        .setCancel("返回").setSubmit("刷新").setTimer(10)
        .setOnMessageListener(object : OnMessageDialogListener {
            override fun onYesListenr() {
                // Passes the same socialCreditCode and innerTag back into queuingInfo, so
                // refreshing asks about the same queue.
                queuingInfo(socialCreditCode, innerTag)
            }

            // This callback is empty, so the cancel button triggers no further request.
            override fun onNoListener() {

            }

        })
    // The property was set just above, so !! reads the dialog created in this call.
    queuingInfoDialog!!.showDialog()
}
