/*
 * Lists goods owners in item_more_goods rows, showing only each company name. BaseQuickAdapter
 * inflates the rows and creates their view holders.
 */
package com.evbetor.driver.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import kotlinx.android.synthetic.main.item_more_goods.view.*

class MoreGoodsAdapter : BaseQuickAdapter<GoodsOwner, BaseViewHolder>(R.layout.item_more_goods) {
    override fun convert(holder: BaseViewHolder, item: GoodsOwner) {
        holder.itemView.tv_name.text = item.companyName
    }
}
