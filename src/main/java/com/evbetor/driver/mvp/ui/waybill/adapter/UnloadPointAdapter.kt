/*
 * Binds each unload point, a string-keyed map, into an item_unload_point row that shows its
 * "addressName" and "appointmentInstructions"; missing or null values show as empty text.
 */
package com.evbetor.driver.mvp.ui.waybill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import kotlinx.android.synthetic.main.item_unload_point.view.*

class UnloadPointAdapter : BaseQuickAdapter<HashMap<String, Any?>, BaseViewHolder>(R.layout.item_unload_point, null) {

    override fun convert(holder: BaseViewHolder, item: HashMap<String, Any?>) {
        holder.itemView.apply {
            // Corner radius and press alpha are reapplied on every bind, using the dp_10 dimension
            // resolved to pixels.
            rl_root.radius = resources.getDimensionPixelSize(R.dimen.dp_10)
            btn_select.setChangeAlphaWhenPress(true)
            tv_address.text = item["addressName"]?.toString() ?: ""
            tv_info.text = item["appointmentInstructions"]?.toString() ?: ""
        }
    }
}
