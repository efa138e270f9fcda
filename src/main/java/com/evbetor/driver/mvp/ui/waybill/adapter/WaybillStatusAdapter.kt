/*
 * Draws each WaybillStatus as one step of a vertical timeline: a dot icon, a top and a bottom
 * connector line, the value as date text and the name as content text. Flags on the item choose
 * red or blue styling (isCancel) and how the connectors and end icon look at the ends of the list
 * (isFirst, isLast). Each flag is handled in both its states, so recycled rows do not keep an
 * earlier item's look.
 */
package com.evbetor.driver.mvp.ui.waybill.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.WaybillStatus

class WaybillStatusAdapter : BaseQuickAdapter<WaybillStatus, BaseViewHolder>(
    R.layout.item_waybill_status,
    null
) {

    override fun convert(holder: BaseViewHolder, item: WaybillStatus) {
        holder.itemView.apply {
            this.findViewById<TextView>(R.id.tv_date).text = item.value
            this.findViewById<TextView>(R.id.tv_content).text = item.name
            if (item.isCancel) {
                this.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.ic_red_circular_point)
            } else {
                this.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.ic_blue_circular_point)
            }
            if (item.isFirst) {
                // INVISIBLE hides the line but keeps its space in the layout, whereas the
                // last-item branch uses GONE.
                this.findViewById<View>(R.id.view_line_top).visibility = View.INVISIBLE
            } else {
                this.findViewById<View>(R.id.view_line_top).visibility = View.VISIBLE
            }
            // This check runs after isFirst, so an item that is both first and last ends with its
            // top line GONE. The last item's dot is then replaced by a void or success icon,
            // depending on isCancel.
            if (item.isLast) {
                this.findViewById<View>(R.id.view_line_top).visibility = View.GONE
                this.findViewById<View>(R.id.view_line_bottom).visibility = View.GONE
                if (item.isCancel) {
                    this.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.ic_red_void)
                } else {
                    this.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.ic_blue_success)
                }
            } else {
                this.findViewById<View>(R.id.view_line_bottom).visibility = View.VISIBLE
            }
            if (item.isCancel) {
                this.findViewById<View>(R.id.view_line_top)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_EB0000))
                this.findViewById<View>(R.id.view_line_bottom)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_EB0000))
            } else {
                this.findViewById<View>(R.id.view_line_top)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_347DD2))
                this.findViewById<View>(R.id.view_line_bottom)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.color_347DD2))
            }
        }
    }
}
