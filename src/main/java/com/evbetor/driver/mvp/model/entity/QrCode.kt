package com.evbetor.driver.mvp.model.entity

/**
 * 扫码解析结果：params 为 货源单号、企业信用代码[、innerTag]
 */
data class QrCode(
    var businessType: String? = null,
    var params: List<String>? = null
)
