/*
 * Shows each image path as a Glide-loaded thumbnail and, on tap, opens a full-screen preview of
 * the constructor's path list starting at the tapped image.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.base.rv.RvBaseAdapter
import com.evbetor.driver.R

/**
 * 复检图片集合
 */
class RepeatCheckAdapter(private val imgPathList: MutableList<String>) : RvBaseAdapter<String>() {

    override fun bindViewHolder(holder: BaseViewHolder, itemData: String, position: Int) {
        holder.itemView.run {
            // The placeholder fills iv_img until itemData finishes loading.
            val options = RequestOptions()
                .placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_take_pic_place_holder))
            Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(itemData)
                .into(findViewById<ImageView>(R.id.iv_img))

            setOnClickListener {
                showImgView(context, position, imgPathList)
            }
        }

    }

    /**
     * Dragging up or down, or the close button, dismisses the preview; the download button is
     * hidden.
     */
    private fun showImgView(context: Context, position: Int, imgPathList: MutableList<String>) {
        ImagePreview.getInstance()
            .setContext(context)
            .setEnableDragClose(true)
            .setEnableUpDragClose(true)
            .setShowCloseButton(true)
            .setShowDownButton(false)
            .setImageList(imgPathList)
            .setIndex(position)
            .start()
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_repeat_check
    }

}
