/*
 * Shows a read-only notice row (view type 2004) whose text is the node's defaultValue parsed as
 * HTML, styled by fieldType. "info", "warning" and "error" each set both a text color and a
 * background color from resources. Any other fieldType leaves whatever colors the view already
 * had.
 */
package com.evbetor.driver.mvp.ui.provider

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields

/**
 * info、warning、error类型文本框
 */
class TemplateInfoProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2004
    override val layoutId: Int
        get() = R.layout.item_template_info

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val itemView: View = helper.itemView
        val fields = item as Fields
        // Null or empty text clears the view explicitly, since a recycled row would otherwise keep
        // the previous notice.
        if (null == fields.defaultValue || fields.defaultValue?.isEmpty() == true) {
            itemView.findViewById<TextView>(R.id.info_tv_text).text = null
        } else {
            // Html.fromHtml turns tags into styled spans; e.g. "Pay <b>now</b>" shows "Pay now"
            // with the last word bold.
            itemView.findViewById<TextView>(R.id.info_tv_text).text =
                Html.fromHtml(fields.defaultValue)
        }
        //设置颜色和背景颜色
        when (fields.fieldType) {
            "info" -> {
                // Each branch sets both text and background, so a recycled row that switches from
                // error to info does not keep the error background.
                itemView.findViewById<TextView>(R.id.info_tv_text)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_909399))
                itemView.findViewById<TextView>(R.id.info_tv_text).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_F4F4F5
                    )
                )
            }
            "warning" -> {
                itemView.findViewById<TextView>(R.id.info_tv_text).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_E6A23C
                    )
                )
                itemView.findViewById<TextView>(R.id.info_tv_text).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_FDF6EC
                    )
                )
            }
            "error" -> {
                itemView.findViewById<TextView>(R.id.info_tv_text)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_F56C6C))
                itemView.findViewById<TextView>(R.id.info_tv_text).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_FEF0F0
                    )
                )
            }
        }
    }
}
