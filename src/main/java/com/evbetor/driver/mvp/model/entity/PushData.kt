package com.evbetor.driver.mvp.model.entity

/**
 * 推送附加数据，pushMessageType 为 RUNNING 时 templateParam 是排队信息
 */
data class PushData(
    var pushMessageType: String? = null,
    var templateParam: String? = null
)
