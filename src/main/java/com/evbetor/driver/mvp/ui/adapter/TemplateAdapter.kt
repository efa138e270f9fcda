/*
 * Renders a form template as a node tree with BaseNodeAdapter. Template nodes act as full-row
 * headers, and each Fields node goes to one of the control providers registered in init.
 * getItemType picks a type per node, and BaseNodeAdapter hands each node to the provider whose
 * item type matches.
 */
package com.evbetor.driver.mvp.ui.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.evbetor.driver.common.helper.TemplateHelper
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.ui.provider.TemplateAccreditProvider
import com.evbetor.driver.mvp.ui.provider.TemplateColumnButtonProvider
import com.evbetor.driver.mvp.ui.provider.TemplateEdittextProvider
import com.evbetor.driver.mvp.ui.provider.TemplateEmptyProvider
import com.evbetor.driver.mvp.ui.provider.TemplateHeaderProvider
import com.evbetor.driver.mvp.ui.provider.TemplateImgProvider
import com.evbetor.driver.mvp.ui.provider.TemplateInfoProvider
import com.evbetor.driver.mvp.ui.provider.TemplateMultipleImgProvider
import com.evbetor.driver.mvp.ui.provider.TemplateSingleButtonProvider
import com.evbetor.driver.mvp.ui.provider.TemplateTbBooleanProvider
import com.evbetor.driver.mvp.ui.provider.TemplateTextProvider

class TemplateAdapter : BaseNodeAdapter() {
    init {
        // The header provider uses addFullSpanNodeProvider so it spans every column in a grid
        // layout, while the others take one cell each.
        addFullSpanNodeProvider(TemplateHeaderProvider())
        addNodeProvider(TemplateTextProvider())
        addNodeProvider(TemplateEdittextProvider())
        addNodeProvider(TemplateImgProvider())
        addNodeProvider(TemplateInfoProvider())
        addNodeProvider(TemplateMultipleImgProvider())
        addNodeProvider(TemplateSingleButtonProvider())
        addNodeProvider(TemplateTbBooleanProvider())
        addNodeProvider(TemplateAccreditProvider())
        addNodeProvider(TemplateColumnButtonProvider())
        addNodeProvider(TemplateEmptyProvider())
    }

    /**
     * Any node that is not a Template must be a Fields, or the cast throws ClassCastException; its
     * type comes from TemplateHelper.getControlType and must match a registered provider.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Template nodes use the header item type
        if (data[position] is Template) {
            return 2000
        }
        return TemplateHelper.getControlType(data[position] as Fields)
    }
}
