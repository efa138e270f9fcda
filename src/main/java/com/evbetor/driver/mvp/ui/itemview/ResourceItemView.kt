/*
 * Renders a Fields entry whose fieldType is "line" with a fixed layout. It binds no data, so every
 * such row looks the same.
 */
package com.evbetor.driver.mvp.ui.itemview

import com.evbetor.baselib.base.rv.BaseItemView
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields

class ResourceItemView : BaseItemView<Fields>() {

    override fun getItemLayoutId(): Int {
        return R.layout.item_resource_line
    }

    override fun isForViewType(item: Fields, position: Int): Boolean {
        return if (item.fieldType == "line") true else false
    }

    override fun bindViewHolder(holder: BaseViewHolder, itemData: Fields, position: Int) {
    }
}
