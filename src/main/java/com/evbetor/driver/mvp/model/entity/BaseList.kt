/*
 * Holds the items of one page together with that page's paging state.
 */
package com.evbetor.driver.mvp.model.entity

/**
 * 分页的列表
 */
data class BaseList<T>(
    var page: Page? = null,
    var list: List<T>? = null
) {

    data class Page(
        var current: Int? = null,
        var pageSize: Int? = null
    )
}
