package com.evbetor.driver.common.util

import com.evbetor.driver.mvp.model.entity.GoodsData

object DateUtils {
    private const val HIDDEN = "******"

    /**
     * The loading period of a goods supply as the supply lists show it: "effective-expiration", or
     * "effective-长期" when the expiration is the open-ended 9999 date; "******" when the template
     * hides either date.
     */
    fun getGoodsDate(goodsData: GoodsData): String {
        val effectiveDate = goodsData.effectiveDate
        val expirationDate = goodsData.expirationDate
        if (effectiveDate == HIDDEN || expirationDate == HIDDEN) return HIDDEN
        return if (expirationDate?.contains("9999") == true) "$effectiveDate-长期" else "$effectiveDate-$expirationDate"
    }
}
