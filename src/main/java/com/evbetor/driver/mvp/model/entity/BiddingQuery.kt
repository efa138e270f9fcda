package com.evbetor.driver.mvp.model.entity

/**
 * 查询竞标列表
 */
data class BiddingQuery(
    var selfList: List<SupplySquare>? = null,
    var otherList: List<SupplySquare>? = null
)
