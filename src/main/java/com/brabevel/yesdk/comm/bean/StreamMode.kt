/*
 * Carries ad and app ids, type and platform, without unit_id or api_key.
 */
package com.brabevel.yesdk.comm.bean

data class StreamMode(
    val ad_id:String,
    val ad_type:Int,
    val app_id:String,
    val platform:Int
)
