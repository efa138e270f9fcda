/*
 * Sends the map as a JSON body, awaits the parsed reply, then notifies and refreshes the fragment.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

suspend fun dealTransBill(hashMap: HashMap<String, Any?>, fragment: WaybillDetailsFragment) {
    RxBaseHttp.postJson("/api/wap/driver/transbill/dealTransBill")
        .addAll(hashMap)
        .toParser(object : BaseResponseParser<String>() {})
        .await()
    // Skipped when await throws, so the tip and refresh follow only a successful reply.
    fragment.showTipInfoDialog("执行成功")
    fragment.refreshWaybillData()
}
