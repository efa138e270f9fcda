/*
 * Describes one payment option: its channel, pay way and receiving account details.
 */
package com.evbetor.driver.mvp.model.entity

data class PayMethod(
    var channel: String? = null,            // 支付渠道
    var payWay: String? = null,
    var receiveUser: String? = null,
    var receiveUserCode: String? = null,
    var receiveUserType: String? = null
)
