/*
 * Binds a single-image upload row (view type 2003) to a Fields node whose defaultValue holds the
 * image location. An empty value shows a placeholder picture and no delete button. A set value is
 * loaded through Glide with rounded corners. The isShowNoPicture flag gives a read-only look: the
 * empty placeholder becomes the no-picture image and the delete button stays hidden. Deleting
 * clears the node's values and asks the adapter to rebind this row, which then takes the empty
 * branch.
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.util.GlideRoundedCornersTransform
import com.evbetor.driver.mvp.model.entity.Fields

//单图上传
class TemplateImgProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2003
    override val layoutId: Int
        get() = R.layout.item_template_img

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val itemView: View = helper.itemView
        val fields = item as Fields
        val rules = fields.rules
        // Same required-marker rule as the other template rows: visible only when rules contain
        // "required".
        if (rules != null && rules.isNotEmpty()) {
            if (rules.contains("required")) {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
        }
        // A null or empty title hides the whole top bar ll_top with GONE; otherwise the bar is
        // shown again, since a recycled view may have hidden it.
        if (null == fields.fieldCustomTitle || fields.fieldCustomTitle?.isEmpty() == true) {
            itemView.findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_top).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_title).text =
                fields.fieldCustomTitle
        }
        if (null == fields.defaultValue || fields.defaultValue?.isEmpty() == true) {
            // Clears any pending Glide request on this recycled ImageView first, so a late result
            // from an earlier bind cannot overwrite the placeholder.
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.iv_img))
            //是否显示暂无图片
            if (fields.isShowNoPicture) {
                itemView.findViewById<ImageView>(R.id.iv_img)
                    .setImageResource(R.mipmap.ic_empty_image)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_img)
                    .setImageResource(R.mipmap.ic_uploading)
            }
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            // Glide's into() replaces any earlier request on the same view, so no explicit clear
            // is needed here; the transform rounds all four corners with the argument 5f.
            Glide.with(itemView.context).load(fields.defaultValue).apply(
                RequestOptions()
                    .optionalTransform(
                        GlideRoundedCornersTransform(
                            5f,
                            GlideRoundedCornersTransform.CornerType.ALL
                        )
                    )
            ).into(itemView.findViewById<ImageView>(R.id.iv_img))
            //是否需要展示暂无图片
            if (fields.isShowNoPicture) {
                itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            }
        }
        //删除
        itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            (item as Fields?)?.apply {
                defaultValue = null
                submitValue = null
            }
            // When bindingAdapter is null, the values are still cleared but nothing is redrawn.
            helper.bindingAdapter?.notifyItemChanged(helper.absoluteAdapterPosition)
        }
    }

}
