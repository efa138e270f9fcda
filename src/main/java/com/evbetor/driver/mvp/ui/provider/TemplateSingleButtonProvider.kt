/*
 * Binds a Fields node with item type 2006 to a row that shows its title and a required marker. It
 * has no input and no click handling.
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields

class TemplateSingleButtonProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 2006

    override val layoutId: Int
        get() = R.layout.item_template_single_button

    override fun convert(helper: BaseViewHolder, item: BaseNode) {

        val itemView: View = helper.itemView
        item as Fields

        val rules = item.rules

        // Every branch sets the marker, so a recycled row never keeps the previous item's state.
        // INVISIBLE keeps the marker's space, so titles stay aligned whether or not it shows.
        if (rules.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
        } else {
            if (rules.contains("required")) {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
            }
        }

        itemView.findViewById<TextView>(R.id.tv_title).text = item.fieldCustomTitle

    }

}
