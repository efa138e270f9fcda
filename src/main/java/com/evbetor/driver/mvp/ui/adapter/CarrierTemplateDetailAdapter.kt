/*
 * Shows a carrier template as a node tree. It registers one full-span header provider and five
 * field providers, then maps each node to a view type in getItemType.
 */
package com.evbetor.driver.mvp.ui.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.evbetor.driver.common.helper.TemplateHelper
import com.evbetor.driver.mvp.model.entity.CarrierFields
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.ui.provider.TemplateEdittextProvider
import com.evbetor.driver.mvp.ui.provider.TemplateEmptyProvider
import com.evbetor.driver.mvp.ui.provider.TemplateHeaderProvider
import com.evbetor.driver.mvp.ui.provider.TemplateImgProvider
import com.evbetor.driver.mvp.ui.provider.TemplateSingleButtonProvider
import com.evbetor.driver.mvp.ui.provider.TemplateTextProvider

class CarrierTemplateDetailAdapter : BaseNodeAdapter() {
    init {
        addFullSpanNodeProvider(TemplateHeaderProvider())
        addNodeProvider(TemplateTextProvider())
        addNodeProvider(TemplateEdittextProvider())
        addNodeProvider(TemplateImgProvider())
        addNodeProvider(TemplateSingleButtonProvider())
        addNodeProvider(TemplateEmptyProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // CarrierFields nodes always get type 2000. Any other node is cast to Fields and typed by
        // TemplateHelper.getControlType, so a node of a third kind would throw ClassCastException
        // here.
        return if (data[position] is CarrierFields) 2000 else TemplateHelper.getControlType(data[position] as Fields)
    }
}
