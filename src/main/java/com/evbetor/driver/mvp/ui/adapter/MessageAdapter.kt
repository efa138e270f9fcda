/*
 * Binds each Message to an item_message row, showing its creation-time string and content
 * unchanged. BaseQuickAdapter inflates the layout given in the constructor.
 */
package com.evbetor.driver.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Message
import kotlinx.android.synthetic.main.item_message.view.*

class MessageAdapter : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message) {
    // Both texts are set on every bind, so recycled rows never show stale values.
    override fun convert(holder: BaseViewHolder, item: Message) {
        holder.itemView.tv_time.text = item.gmtCreate
        holder.itemView.tv_content.text = item.content
    }
}
