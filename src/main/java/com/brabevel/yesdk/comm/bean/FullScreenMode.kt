/*
 * Full-screen ad settings, with the same fields as BannerAdMode; unit_id and api_key may be null.
 */
package com.brabevel.yesdk.comm.bean

data class FullScreenMode(
    val app_id: String,
    val ad_id: String,
    val unit_id: String?,
    val api_key: String?,
    val platform:Int,
    val ad_type:Int
)
