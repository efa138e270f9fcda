/*
 * Builds a multi-type list of Fields rows on the shared item_from layout by registering four item
 * views; three of them receive the same dataMap, and the scan view also gets the position passed
 * to the constructor.
 */
package com.evbetor.driver.mvp.ui.adapter

import com.evbetor.baselib.base.rv.RvMultipleBaseAdapter
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.ui.itemview.BasicTemplateItemView
import com.evbetor.driver.mvp.ui.itemview.ResourceItemView
import com.evbetor.driver.mvp.ui.itemview.ScanItemView
import com.evbetor.driver.mvp.ui.itemview.SelectImgItemView

class BasicTemplateAdapter(position: Int, dataMap: HashMap<String, Any>?) : RvMultipleBaseAdapter<Fields>() {
    init {
        addItemView(BasicTemplateItemView(dataMap))
        addItemView(ScanItemView(position, dataMap))
        addItemView(SelectImgItemView(dataMap))
        addItemView(ResourceItemView())
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_from
    }
}
