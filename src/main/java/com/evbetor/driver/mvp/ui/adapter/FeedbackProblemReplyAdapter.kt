/*
 * Renders a feedback conversation, giving each Feedback entry an avatar, its content and time, and
 * a nested three-column grid of attached images. Entries whose type is "DRIVER" use a fixed
 * drawable. Other entries show the logo given through setLogo, loaded from Url.OSS_URL with
 * rounded corners, or a placeholder. All nested grids share one recycled-view pool taken from the
 * first bound row, and tapping a grid image opens a full-screen preview through showImgView.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.util.GlideRoundedCornersTransform
import com.evbetor.driver.mvp.model.entity.Feedback
import com.evbetor.driver.mvp.model.entity.Url

class FeedbackProblemReplyAdapter :
    BaseQuickAdapter<Feedback, BaseViewHolder>(R.layout.item_feedback_problem_reply, null) {
    /**
     * Holds the pool of the first nested grid that is bound. Later rows' grids reuse it, so image
     * holders can move between rows instead of each grid keeping its own set.
     */
    private var recyclerviewPool: RecyclerView.RecycledViewPool? = null
    private var logo: String? = null
    /**
     * The logo is read only when a row is bound, so rows already on screen keep their old avatar
     * until they are bound again.
     */
    fun setLogo(logo: String?) {
        this.logo = logo
    }

    override fun convert(
        holder: BaseViewHolder,
        item: Feedback
    ) {
        holder.itemView.run {
            // Only the exact string "DRIVER" selects the local drawable. Every other type,
            // including null, goes through the company-logo path.
            if (item.type == "DRIVER") {
                findViewById<ImageView>(R.id.iv_logo).setImageResource(R.mipmap.ic_driver_logo)
            } else {
                // A null or empty logo skips the network load and shows the placeholder directly.
                // A non-empty logo whose load fails falls back to the same placeholder through
                // error().
                if (logo.isNullOrEmpty()) {
                    Glide.with(context).load(R.mipmap.ic_comapny_placeholder)
                        .into(findViewById<ImageView>(R.id.iv_logo))
                } else {
                    Glide.with(context).load(Url.OSS_URL + logo)
                        .apply(
                            RequestOptions().error(R.mipmap.ic_comapny_placeholder)
                                .optionalTransform(
                                    GlideRoundedCornersTransform(
                                        5f,
                                        GlideRoundedCornersTransform.CornerType.ALL
                                    )
                                )
                        )
                        .into(findViewById<ImageView>(R.id.iv_logo))
                }
            }
            findViewById<TextView>(R.id.tv_content).text = item.content
            findViewById<TextView>(R.id.tv_date).text = item.createTime
            // The first row to bind supplies the shared pool from its own grid, so that grid keeps
            // its default pool. Every later row's grid is switched to that pool.
            if (recyclerviewPool == null) {
                recyclerviewPool = findViewById<RecyclerView>(R.id.recyclerview).recycledViewPool
            } else {
                findViewById<RecyclerView>(R.id.recyclerview).setRecycledViewPool(recyclerviewPool)
            }
            // A null img hides the grid, and so does an empty string. Otherwise img is split on
            // commas into object keys, so "a.jpg,b.jpg" fills two cells.
            item.img?.let {
                if (it.isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    // When the recycled row's grid already has an adapter, it is reused and only
                    // its data is swapped. Otherwise a new one is created and attached.
                    val adapter = findViewById<RecyclerView>(R.id.recyclerview).adapter
                            as FeedbackReplyImageAdapter? ?: FeedbackReplyImageAdapter().also {
                                findViewById<RecyclerView>(R.id.recyclerview).adapter = it
                    }
                    // A fresh three-column GridLayoutManager and the focus and scroll settings
                    // below are applied on every bind, even when the adapter is reused.
                    findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
                        GridLayoutManager(
                            context,
                            3
                        )
                    findViewById<RecyclerView>(R.id.recyclerview).isFocusable = false
                    findViewById<RecyclerView>(R.id.recyclerview).setVerticalScrollBarEnabled(false)
                    findViewById<RecyclerView>(R.id.recyclerview).isHorizontalScrollBarEnabled =
                        false
                    findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
                    findViewById<RecyclerView>(R.id.recyclerview).itemAnimator =
                        DefaultItemAnimator()
                    // setList replaces the whole data set, so keys from a previous item do not
                    // linger in a recycled row.
                    adapter.setList(it.split(","))
                    adapter.addChildClickViewIds(R.id.iv_img)
                    // The listener reads adapter.data when the tap happens. The preview therefore
                    // uses the key at that position in the current list, prefixed with
                    // Url.OSS_URL.
                    adapter.setOnItemChildClickListener { _, _, position ->
                        showImgView(context, Url.OSS_URL + adapter.data[position])
                    }
                }
            } ?:kotlin.run {
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            }
        }
    }

    /**
     * Opens a preview of the single image at imgPath. It can be dragged closed in both directions
     * and has a close button but no download button.
     */
    private fun showImgView(context: Context, imgPath: String) {
        ImagePreview.getInstance()
            .setContext(context)
            .setEnableDragClose(true)
            .setEnableUpDragClose(true)
            .setShowCloseButton(true)
            .setShowDownButton(false)
            .setImage(imgPath)
            .start()
    }
}
