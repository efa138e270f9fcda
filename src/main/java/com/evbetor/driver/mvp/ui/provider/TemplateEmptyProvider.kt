package com.evbetor.driver.mvp.ui.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R

/**
 * 空布局: a field type that no other provider draws (TemplateHelper's 2010) takes no room.
 */
class TemplateEmptyProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 2010

    override val layoutId: Int
        get() = R.layout.item_template_empty

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
    }
}
