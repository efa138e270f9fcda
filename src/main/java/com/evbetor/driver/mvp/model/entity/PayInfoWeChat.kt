package com.evbetor.driver.mvp.model.entity

import com.google.gson.annotations.SerializedName

/***
 * 【功能描述】微信支付预支付信息
 */
data class PayInfoWeChat(
    var appid: String? = null,
    var noncestr: String? = null,
    @SerializedName("package") var packageX: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    var timestamp: Int? = null,
    var sign: String? = null
)
