/*
 * Custom ad data: Gson reads tag from the JSON key tag_m_id, and every other field from its own
 * name.
 */
package com.brabevel.yesdk.comm.bean

import com.google.gson.annotations.SerializedName

data class  CustomAdMode(
    val ad_file:String,
    val ad_link:String?,
    val jump_way:Int?,
    @SerializedName("tag_m_id")
    val tag:String?,
)
