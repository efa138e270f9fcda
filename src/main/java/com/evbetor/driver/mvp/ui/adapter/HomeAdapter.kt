/*
 * A multi-type home list. Three item providers are registered at construction, and each HomeData
 * row is routed to one of them by its type string. isDriverAuth is handed only to the
 * common-functions provider.
 */
package com.evbetor.driver.mvp.ui.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.evbetor.driver.mvp.model.entity.HomeData
import com.evbetor.driver.mvp.ui.provider.HomeCommonFunctionsProvider
import com.evbetor.driver.mvp.ui.provider.HomeGoodsOwnerProvider
import com.evbetor.driver.mvp.ui.provider.HomeMessageProvider

class HomeAdapter (isDriverAuth: Boolean?) : BaseProviderMultiAdapter<HomeData>() {

    init {
        addItemProvider(HomeMessageProvider())
        addItemProvider(HomeCommonFunctionsProvider(isDriverAuth))
        addItemProvider(HomeGoodsOwnerProvider())
    }

    /**
     * The codes returned here must match the item types the providers handle. Any unknown type
     * string yields 0.
     */
    override fun getItemType(data: List<HomeData>, position: Int): Int {
        return when (data[position].type) {
            "message" -> 1000
            "commonFunctions" -> 1001
            "goodsOwner" -> 1002
            else -> 0
        }
    }

}
