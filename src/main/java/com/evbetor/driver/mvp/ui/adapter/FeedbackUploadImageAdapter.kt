/*
 * Shows each image chosen for upload in a grid cell. The item string is passed to Glide as it is,
 * with no Url.OSS_URL prefix, so it must already be a path or URI that Glide can load.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.util.GlideRoundedCornersTransform

class FeedbackUploadImageAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_upload_image, null) {

    override fun convert(
        holder: BaseViewHolder,
        item: String
    ) {
        holder.itemView.run {
            // optionalTransform applies the radius-5 rounded corners only where Glide can
            // transform the loaded resource type, and skips them otherwise instead of failing.
            Glide.with(context).load(item)
                .apply(
                    RequestOptions().optionalTransform(
                        GlideRoundedCornersTransform(
                            5f,
                            GlideRoundedCornersTransform.CornerType.ALL
                        )
                    )
                )
                .into(findViewById<ImageView>(R.id.iv_img))
        }
    }
}
