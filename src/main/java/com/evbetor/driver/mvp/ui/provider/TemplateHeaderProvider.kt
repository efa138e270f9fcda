/*
 * Binds section-header rows (view type 2000) for two node kinds. A CarrierFields node just shows
 * its fieldCustomTitle. A Template node shows its title and divider line only when the title is
 * real text. Any other node type leaves the view unchanged.
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.CarrierFields
import com.evbetor.driver.mvp.model.entity.Template

class TemplateHeaderProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2000
    override val layoutId: Int
        get() = R.layout.item_template_header

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val itemView: View = helper.itemView
        if (item is CarrierFields) {
            itemView.findViewById<TextView>(R.id.header_tv_title).text =
                item.fieldCustomTitle
        } else if (item is Template) {
            // A null or empty title, or the literal placeholder "请输入标题", hides both the title and
            // the line with GONE, so they take no space; e.g. a title "Cargo" shows, while "请输入标题"
            // collapses.
            if (item.title != null && item.title?.isNotEmpty() == true && item.title!= "请输入标题") {
                // Reset to VISIBLE because a recycled view may have been hidden by an earlier
                // bind.
                itemView.findViewById<TextView>(R.id.header_tv_title).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.header_line).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.header_tv_title).text = item.title
            } else {
                itemView.findViewById<TextView>(R.id.header_tv_title).visibility = View.GONE
                itemView.findViewById<View>(R.id.header_line).visibility = View.GONE
            }
        }
    }
}
