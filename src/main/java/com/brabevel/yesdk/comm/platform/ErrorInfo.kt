/*
 * Pairs a numeric error code with a message, as getErrorInfo returns.
 */
package com.brabevel.yesdk.comm.platform

data class ErrorInfo(
    var code: Int,
    var msg: String
)
