/*
 * Draw-stream ad settings: all four fields are required and none may be null.
 */
package com.brabevel.yesdk.comm.bean

data class  DrawStreamMode(
    val ad_id: String,
    val ad_type: Int,
    val app_id: String,
    val platform: Int
)
