/*
 * Shows each feedback image string as a picture with all corners rounded, loading Url.OSS_URL
 * joined to that string through Glide.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.util.GlideRoundedCornersTransform
import com.evbetor.driver.mvp.model.entity.Url

class FeedbackDetailImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_detail_image) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // optionalTransform applies GlideRoundedCornersTransform (built with 5F and
        // CornerType.ALL) only to resource types Glide can transform, and skips it for other types
        // instead of failing the load.
        Glide.with(holder.itemView.context).load(Url.OSS_URL + item).apply(
            RequestOptions().optionalTransform(
                GlideRoundedCornersTransform(
                    5F,
                    GlideRoundedCornersTransform.CornerType.ALL
                )
            )
        )
            .into(holder.itemView.findViewById<ImageView>(R.id.iv_img))
    }
}
