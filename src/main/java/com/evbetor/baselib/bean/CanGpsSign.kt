/*
 * Generic mutable result wrapper with code, message key, description, success flag and payload.
 */
package com.evbetor.baselib.bean

data class CanGpsSign<T>(
    var code: Int? = null,
    var msgKey: String? = null,
    var msgDesc: String? = null,
    var success: Boolean? = null,
    var data: T? = null
)
