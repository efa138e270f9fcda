/*
 * Binds a Fields node with item type 2007 to a yes/no radio row whose choice is kept in the node.
 * The node's defaultValue sets the checked button, then a new listener writes each later tap back
 * into the node as "1" or "0".
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields

/**
 * Tb 是否选择
 */
class TemplateTbBooleanProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 2007

    override val layoutId: Int
        get() = R.layout.item_template_tb_boolean

    override fun convert(helper: BaseViewHolder, item: BaseNode) {

        val itemView: View = helper.itemView
        item as Fields

        val rules = item.rules

        // Set on every bind because rows are recycled; INVISIBLE keeps the marker's space.
        if (rules.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tb_tv_required).visibility = View.INVISIBLE
        } else {
            if (rules.contains("required")) {
                itemView.findViewById<TextView>(R.id.tb_tv_required).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tb_tv_required).visibility = View.INVISIBLE
            }
        }

        itemView.findViewById<TextView>(R.id.tb_tv_title).text = item.fieldCustomTitle

        // Show the stored choice without writing back through a listener left from an earlier bind.
        val radioGroup = itemView.findViewById<RadioGroup>(R.id.tb_radioGroup)
        radioGroup.setOnCheckedChangeListener(null)
        // "1" checks yes and "0" checks no; null or any other value, such as "true", clears both
        // buttons.
        when (item.defaultValue) {
            "1" -> radioGroup.check(R.id.tb_rb_true)
            "0" -> radioGroup.check(R.id.tb_rb_false)
            else -> radioGroup.clearCheck()
        }

        // Attached after the check so it fires only on user taps. It captures this item, so each
        // bind must replace it. Both fields get the value, so a rebind shows the choice; any other
        // id, such as -1, changes nothing.
        itemView.findViewById<RadioGroup>(R.id.tb_radioGroup).setOnCheckedChangeListener { _: RadioGroup, checkedId: Int ->

            when (checkedId) {
                R.id.tb_rb_true -> {
                    item.defaultValue = "1"
                    item.submitValue = "1"
                }
                R.id.tb_rb_false -> {
                    item.defaultValue = "0"
                    item.submitValue = "0"
                }
            }

        }

    }

}
