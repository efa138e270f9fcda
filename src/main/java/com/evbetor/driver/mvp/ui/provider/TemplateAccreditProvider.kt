/*
 * Binds a form-template node of view type 2008 for an authorization-license image field. It casts
 * the node to Fields and shows the required marker when rules contains required. It then shows
 * either an upload-prompt image or the defaultValue image with rounded corners. The delete button
 * clears both defaultValue and submitValue and asks the owning adapter to rebind this position, so
 * the next convert takes the empty branch.
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.util.GlideRoundedCornersTransform
import com.evbetor.driver.mvp.model.entity.Fields

import kotlinx.android.synthetic.main.item_template_accredit.view.accredit_iv_img
import kotlinx.android.synthetic.main.item_template_accredit.view.accredit_tv_required
import kotlinx.android.synthetic.main.item_template_accredit.view.accredit_tv_title
import kotlinx.android.synthetic.main.item_template_accredit.view.iv_delete

/**
 * 授权证照
 */
class TemplateAccreditProvider : BaseNodeProvider() {

    override val layoutId: Int get() {
        return R.layout.item_template_accredit
    }

    override val itemViewType: Int get() {
        return 2008
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        helper.itemView.apply {

            // Unchecked cast: any node routed to view type 2008 must be a Fields, or this throws
            // ClassCastException.
            val data = item as Fields

            // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or
            // not the field is required.
            if (data.rules.isNullOrEmpty()) {
                accredit_tv_required.visibility = View.INVISIBLE
            } else {
                if (data.rules!!.contains("required")) {
                    accredit_tv_required.visibility = View.VISIBLE
                } else {
                    accredit_tv_required.visibility = View.INVISIBLE
                }
            }

            accredit_tv_title.text = data.fieldCustomTitle

            // defaultValue is the image source Glide loads, and null or empty means nothing has
            // been uploaded yet.
            if (data.defaultValue.isNullOrEmpty()) {
                // Clearing the Glide target first stops an earlier load for this recycled view
                // from replacing the upload prompt.
                Glide.with(context).clear(accredit_iv_img)
                accredit_iv_img.setImageResource(R.mipmap.ic_uploading)
                iv_delete.visibility = View.GONE
            } else {
                Glide
                    .with(context)
                    .load(data.defaultValue)
                    .apply(
                        RequestOptions().optionalTransform(
                            GlideRoundedCornersTransform(
                                5f,
                                GlideRoundedCornersTransform.CornerType.ALL
                            )
                        )
                    )
                    .into(accredit_iv_img)
                iv_delete.visibility = View.VISIBLE
            }

            iv_delete.setOnClickListener {
                // Both values are nulled so the shown image and the submitted value agree.
                // notifyItemChanged then re-runs convert for this row, which hides iv_delete and
                // restores the upload prompt.
                data.defaultValue = null
                data.submitValue = null
                helper.bindingAdapter?.notifyItemChanged(helper.absoluteAdapterPosition)
            }
        }
    }
}
