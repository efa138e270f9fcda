package com.evbetor.driver.common.util

import com.evbetor.driver.mvp.model.entity.GoodsData

object DateUtils {
    private const val HIDDEN = "******"

    /**
     * The shipping period of a goods supply, "effective day至expiration day" (days only, e.g.
     * "2023-05-01至2023-05-31"), or one of them when the other is empty; "******" when the template
     * hides either date.
     */
    fun getGoodsDate(goodsData: GoodsData): String {
        val dates = listOf(goodsData.effectiveDate, goodsData.expirationDate)
        if (HIDDEN in dates) return HIDDEN
        return dates.filterNot { it.isNullOrEmpty() }.joinToString("至") { it!!.substringBefore(" ") }
    }
}
