/*
 * Generic result wrapper where only code is mutable; msg, error and data are read-only.
 */
package com.evbetor.baselib.bean

data class BaseV1Result<T>(
    var code: Int? = null,
    val msg: String? = null,
    val error: String? = null,
    val data: T? = null
)
