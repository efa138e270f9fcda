/*
 * Generic result wrapper holding status code, messages, error text, success flag and payload;
 * every field is nullable.
 */
package com.evbetor.baselib.bean

data class BaseResult<T>(
    var code: Int? = null,
    var msgKey: String? = null,
    var msgDesc: String? = null,
    var error: String? = null,
    var success: Boolean? = null,
    var data: T? = null
)
