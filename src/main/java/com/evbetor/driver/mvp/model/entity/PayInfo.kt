/*
 * Holds a combined order number plus prepay data for payment.
 */
package com.evbetor.driver.mvp.model.entity

data class PayInfo(
    var combineOrderNo: String? = null,
    var orderString: String? = null     // 支付宝和微信预支付信息
)
