/*
 * Holds a response envelope of status code, optional data and message, plus shared status codes
 * and JSON field names.
 */
package com.brabevel.yesdk.base.netwaork

data class YYBaseBean<T>(
    var code: Int = -1,
    var data: T? = null,
    var msg: String? = null,
) {
    companion object {
        val SUCCESS_CODE = 1
        val HTTP_ERROR = -1
        val SERVER_ERROR = -2

        val FIELD_CODE = "code"
        val FIELD_MSG = "msg"
        val FIELD_DATA = "data"
        val HEADER_COOKIE = "cookie"
    }
}
