/*
 * Takes the server's device tag response and passes its DID to block. A null body or a request
 * error only logs a warning, so block is not called in those cases and the caller gets no
 * identifier.
 */
package com.brabevel.yesdk.comm

import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.comm.bean.UEDeviceTag
import com.brabevel.yesdk.utils.UELogger

class GenerateIdentifierCallback(private val block: (did: String) -> Unit):
    UEHttpCallback<UEDeviceTag>() {

    override fun success(result: UEDeviceTag?) {
        if (result != null) {
            block.invoke(result.DID)
            UELogger.m("special equipment identifier is generated")
        } else {
            UELogger.w("special equipment identifier generate failed")
        }
    }

    override fun error(errType: Int, errCode: Int, errMsg: String?) {
        UELogger.w("Request Failed, Can not generate special equipment identifier, Please check your network >> code: $errCode, msg: $errMsg")
    }
}
