/*
 * Groups the nullable fields of one payment: channel, category, amount, method, IP and service.
 */
package com.evbetor.driver.mvp.model.entity

data class PayData(
    var channel: String? = null,
    var paymentCategory: String? = null,
    var offPrice: Double? = null,
    var payWay: String? = null,
    var networkIP: String? = null,
    var serviceId: String? = null
)
