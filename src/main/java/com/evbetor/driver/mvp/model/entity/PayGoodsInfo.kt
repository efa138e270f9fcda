package com.evbetor.driver.mvp.model.entity

/**
 * 【功能描述】支付货品,运费信息
 */
data class PayGoodsInfo(
    var paymentCategory: String? = null,
    var paymentCategoryComment: String? = null,
    var receiveUser: String? = null,
    var receiveUserCode: String? = null,             // 收款帐号
    var receiveUserType: Int = 0,                    // 帐号类型
    val childCategory: List<ChildCategory>? = null   // 费用列表
)
