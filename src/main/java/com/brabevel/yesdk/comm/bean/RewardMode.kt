/*
 * Plain data holder; unit_id and api_key are nullable, the rest required.
 */
package com.brabevel.yesdk.comm.bean

data class RewardMode(
    val app_id:String,
    val ad_id:String,
    val unit_id:String?,
    val api_key:String?,
    val platform:Int,
    val ad_type:Int,
)
