/*
 * Binds the home list's scrolling message banner (view type 1000), showing item.message, or a
 * fixed greeting when the message is null or empty so the marquee is never blank.
 */
package com.evbetor.driver.mvp.ui.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.HomeData

import kotlinx.android.synthetic.main.item_home_message.view.marqueeView

/**
 * 消息布局
 */
class HomeMessageProvider : BaseItemProvider<HomeData>() {

    override val layoutId: Int get() {
        return R.layout.item_home_message
    }

    override val itemViewType: Int get() {
        return 1000
    }

    override fun convert(helper: BaseViewHolder, item: HomeData) {
        helper.itemView.apply {
            if (item.message.isNullOrEmpty()) {
                marqueeView.setText("安途物流祝您一路顺风！")
            } else {
                marqueeView.setText(item.message)
            }
        }
    }
}
