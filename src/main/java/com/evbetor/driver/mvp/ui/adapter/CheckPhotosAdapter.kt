/*
 * Binds SignDemandDto photo requirements to item_checkgps_photo rows and adds a delete icon that
 * clears the captured photo. The items are edited in place, so the caller's list sees the cleared
 * fields, and then the whole adapter is redrawn.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.SignDemandDto

class CheckPhotosAdapter :
    BaseQuickAdapter<SignDemandDto, BaseViewHolder>(R.layout.item_checkgps_photo) {

    override fun convert(holder: BaseViewHolder, item: SignDemandDto) {
        val llImg = holder.itemView.findViewById<QMUILinearLayout>(R.id.ll_img)
        llImg.setRadius(holder.itemView.context.resources.getDimensionPixelSize(R.dimen.dp_8))
        holder.itemView.findViewById<TextView>(R.id.tv_pic_title).text = item.imgName
        holder.itemView.findViewById<TextView>(R.id.tv_pic_desc).text = item.imgDemand
        // A null or empty picImgPath means no photo yet: the sample img loads with ic_take_pic as
        // the placeholder and delete is hidden. Otherwise the captured path loads and delete is
        // shown.
        if (item.picImgPath.isNullOrEmpty()) {
            Glide.with(holder.itemView.context).applyDefaultRequestOptions(
                RequestOptions().placeholder(
                    R.mipmap.ic_take_pic
                )
            ).load(item.img).into(
                holder.itemView.findViewById<ImageView>(R.id.iv_camera)
            )
            holder.itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            Glide.with(holder.itemView.context).applyDefaultRequestOptions(
                RequestOptions().placeholder(
                    R.mipmap.ic_take_pic
                )
            ).load(item.picImgPath).into(
                holder.itemView.findViewById<ImageView>(R.id.iv_camera)
            )
            holder.itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
        // The listener is replaced on every bind and captures this row's item. Nulling date,
        // picName, picPath and picImgPath sends the next bind down the no-photo branch.
        // notifyDataSetChanged rebinds all rows, not only this one.
        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            item.date = null
            item.picName = null
            item.picPath = null
            item.picImgPath = null
            notifyDataSetChanged()
        }
    }
}
