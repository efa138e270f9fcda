/*
 * Binds a Fields node with item type 2001 to a text row with its title, required marker, optional
 * hint, defaultValue as text and a right-hand icon. The icon is chosen first by fieldName, where
 * four named fields win and end the bind. Otherwise it is chosen by fieldType, which shows an
 * arrow only for select fields.
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.widget.NullTextView
import com.evbetor.driver.mvp.model.entity.Fields

/**
 * 文本输入
 */
class TemplateTextProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 2001

    override val layoutId: Int
        get() = R.layout.item_template_text

    override fun convert(helper: BaseViewHolder, item: BaseNode) {

        val itemView: View = helper.itemView
        item as Fields

        val rules = item.rules

        // Rewritten on every bind so a recycled row never keeps the last item's marker; INVISIBLE
        // keeps its space.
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

        // The hint is the title behind a fixed select prompt; null clears a hint left by an
        // earlier item.
        if ( item.isShowHint) {
            itemView.findViewById<NullTextView>(R.id.tv_content).hint = "请选择${item.fieldCustomTitle}"
        } else {
            itemView.findViewById<NullTextView>(R.id.tv_content).hint = null
        }

        if ( item.isShowHint) {
            itemView.findViewById<NullTextView>(R.id.tv_content).hint = "请选择${item.fieldCustomTitle}"
        } else {
            itemView.findViewById<NullTextView>(R.id.tv_content).hint = null
        }
        itemView.findViewById<NullTextView>(R.id.tv_content).text = item.defaultValue

        // Each case sets both visibility and image and then returns, so these names get a location
        // or phone icon whatever their fieldType. For example, recipientAddress of type
        // remoteSelect still shows the location icon, not the arrow.
        when (item.fieldName) {
            "consignerAddress" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_location)
                return
            }
            "consignerContactTel" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_phone_1)
                return
            }
            "recipientAddress" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_location)
                return
            }
            "recipientContactTel" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_phone_1)
                return
            }
        }

        // The image is reset even if the row ends up hidden, so a recycled view that showed a
        // location or phone icon gets the arrow back.
        itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_gray_right_arrow)

        // Only the three select types show the arrow. Any other type, null included, uses GONE, so
        // the icon takes no space.
        if (  item.fieldType == "staticSelect" || item.fieldType == "systemSelect" || item.fieldType == "remoteSelect") {
            itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
        }else {
            itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.GONE
        }

    }

}
