/*
 * Binds each queue entry, a map keyed by string, into an item_queue_list row that shows its
 * "orderNum" and "carNo" values as text; a missing key or null value shows as an empty string.
 */
package com.evbetor.driver.mvp.ui.waybill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import kotlinx.android.synthetic.main.item_queue_list.view.*

class QueueListAdapter : BaseQuickAdapter<HashMap<String, Any?>, BaseViewHolder>(R.layout.item_queue_list, null) {

    override fun convert(holder: BaseViewHolder, item: HashMap<String, Any?>) {
        holder.itemView.apply {

            tv_num.text = item["orderNum"]?.toString() ?: ""
            tv_car_no.text = item["carNo"]?.toString() ?: ""
        }
    }
}
