/*
 * Binds a multi-image upload row (view type 2005) to a Fields node through a nested three-column
 * grid. The grid lists every URL in defaultValueList plus one trailing empty string, which is
 * drawn as the camera upload button. Tapping the button posts a map on the EventBus carrying
 * "multipleImg", this row's adapter position and the node, for a subscriber to handle the upload.
 * Tapping a picture opens a full-screen preview at that index. Deleting removes the picture from
 * defaultValueList, the first matching submitValueList entry, and the grid. A new layout manager
 * and ImageAdapter are built on every bind.
 */
package com.evbetor.driver.mvp.ui.provider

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
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.common.util.GlideRoundedCornersTransform
import com.evbetor.driver.mvp.model.entity.Fields
import org.greenrobot.eventbus.EventBus

//多文件上传
class TemplateMultipleImgProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2005
    override val layoutId: Int
        get() = R.layout.item_template_multiple_img

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val itemView: View = helper.itemView
        val fields: Fields = item as Fields
        val rules = fields.rules
        if (rules != null && rules.isNotEmpty()) {
            if (rules.contains("required")) {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
        }
        itemView.findViewById<TextView>(R.id.tv_title).text = fields.fieldCustomTitle
        // Grid positions 0 to n-1 map one-to-one onto defaultValueList because the list is set
        // first and the button is appended last; both the delete and preview handlers rely on that
        // mapping.
        itemView.findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            GridLayoutManager(itemView.context, 3)
        itemView.findViewById<RecyclerView>(R.id.recyclerview).itemAnimator =
            DefaultItemAnimator()
        val imageAdapter = ImageAdapter()
        itemView.findViewById<RecyclerView>(R.id.recyclerview).adapter = imageAdapter
        imageAdapter.data.clear()
        imageAdapter.setList(fields.defaultValueList)
        //默认最后添加空字符串，用于展示最后一个上传按钮
        imageAdapter.addData("")
        // Only taps on these two child views reach the listener below; taps elsewhere in a cell
        // are ignored.
        imageAdapter.addChildClickViewIds(
            R.id.iv_img, R.id.iv_delete
        )
        imageAdapter.setOnItemChildClickListener { adapter, view, position ->
            //点击图片上传或预览，点击删除移除图片
            when (view.id) {
                R.id.iv_img -> {
                    //点击的是否是最后一个
                    if (position == imageAdapter.itemCount-1){
                        //通知上传图片
                        val params = HashMap<String, Any>()
                        // position identifies this outer row in its adapter, and data passes the
                        // Fields node object itself.
                        params["event"] = "multipleImg"
                        params["position"] = helper.absoluteAdapterPosition
                        params["data"] = item
                        EventBus.getDefault().post(params)
                    }else{
                        //多图预览
                        ImagePreview.getInstance()
                            .setContext(itemView.context)
                            .setEnableDragClose(true)
                            .setEnableUpDragClose(true)
                            .setShowCloseButton(true)
                            .setShowDownButton(false)
                            .setImageList(fields.defaultValueList)
                            .setIndex(position)
                            .start()
                    }
                }
                R.id.iv_delete -> {
                    // position indexes defaultValueList directly; e.g. with three images the grid
                    // has four cells, and the delete icon appears only on cells 0 to 2.
                    val delImg = fields.defaultValueList[position]
                    //defaultValue和submitValue的数据内容应该是一致的，所以需要从submitValueList中移除
                    val it = fields.submitValueList.iterator()
                    while (it.hasNext()) {
                        // it.next()是String类型，而str是CharSequence类型
                        val str = it.next() as CharSequence
                        // Matches by substring: the first submitValueList entry contained in the
                        // shown URL is removed; e.g. "a/1.jpg" matches "img/a/1.jpg". The break
                        // ensures that at most one entry goes, even if several match.
                        if (delImg.contains(str)) {
                            it.remove()
                            break
                        }
                    }
                    fields.defaultValueList.removeAt(position)
                    //移除列表中的该图片
                    imageAdapter.data.removeAt(position)
                    // Removes just this cell with the DefaultItemAnimator; the upload button stays
                    // last, so its position-based check still holds.
                    imageAdapter.notifyItemRangeRemoved(position, 1)
                }
            }
        }

    }

    /**
     * Draws each grid cell, choosing its role by position rather than by its string, so the
     * trailing empty entry becomes the upload button and every other cell a picture with a delete
     * icon.
     */
    private class ImageAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_multiple_image, null) {
        override fun convert(holder: BaseViewHolder, item: String) {
            val itemView: View = holder.itemView
            val position: Int = holder.absoluteAdapterPosition
            // If bindingAdapter is null the check falls back to false and the cell is drawn as a
            // picture; e.g. with itemCount 4, only position 3 is the button.
            if (position == holder.bindingAdapter?.itemCount?.minus(1)
                    ?: false
            ) {
                // Clears any Glide load left from when this recycled cell showed a picture, so it
                // cannot replace the camera icon.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.iv_img))
                itemView.findViewById<ImageView>(R.id.iv_img)
                    .setImageResource(R.mipmap.ic_camera_upload)
                itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            } else {
                Glide.with(itemView.context).load(item).apply(
                    RequestOptions()
                        .optionalTransform(
                            GlideRoundedCornersTransform(
                                5f,
                                GlideRoundedCornersTransform.CornerType.ALL
                            )
                        )
                )
                    .into(itemView.findViewById<ImageView>(R.id.iv_img))
                itemView.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            }
        }
    }
}
