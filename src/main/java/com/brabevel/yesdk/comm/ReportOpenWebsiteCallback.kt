/*
 * Logs the result of the open website report request; the class holds no state, and both success
 * and error only write to UELogger.
 */
package com.brabevel.yesdk.comm

import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.utils.UELogger

class ReportOpenWebsiteCallback : UEHttpCallback<YYBaseBean<Any>>() {

    override fun success(result: YYBaseBean<Any>?) {
        UELogger.m("RP Open Website success")
    }

    override fun error(errType: Int, errCode: Int, errMsg: String?) {
        // Error types other than SERVER_ERROR and HTTP_ERROR produce no log.
        when (errType) {
            YYBaseBean.SERVER_ERROR -> UELogger.m("Event: OpenWeb, RP exception: $errCode >>> $errMsg")
            YYBaseBean.HTTP_ERROR -> UELogger.w("RP Failed, Please check your network >> code: $errCode, msg: $errMsg")
        }

    }
}
