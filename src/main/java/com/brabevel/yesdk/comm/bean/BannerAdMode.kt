/*
 * Banner ad settings: unit_id and api_key may be null, but all other fields are required.
 */
package com.brabevel.yesdk.comm.bean

data class BannerAdMode(
    val app_id: String,
    val ad_id: String,
    val unit_id: String?,
    val api_key: String?,
    val platform:Int,
    val ad_type:Int
)
