/*
 * Fills each cell of the nested reply-image grid. The item string is an object key that is
 * appended to Url.OSS_URL and loaded by Glide into iv_img with radius-5 rounded corners on every
 * side.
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

class FeedbackReplyImageAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_reply_image, null) {

    override fun convert(
        holder: BaseViewHolder,
        item: String
    ) {
        holder.itemView.run {
            // No error or placeholder drawable is set here, unlike the company-logo load, so
            // nothing stands in while an image is pending or after it fails.
            Glide.with(context).load(Url.OSS_URL + item)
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
