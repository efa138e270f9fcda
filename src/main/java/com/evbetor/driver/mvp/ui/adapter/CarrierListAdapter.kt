/*
 * Binds Carrier entries to rounded item_carrier_list cards, tints each card by its bgColor code
 * and shows the company name. Only the codes 0, 1 and 2 change the background; any other value
 * leaves the color the reused view already had or the layout's default.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Carrier

class CarrierListAdapter : BaseQuickAdapter<Carrier, BaseViewHolder>(R.layout.item_carrier_list) {

    override fun convert(holder: BaseViewHolder, item: Carrier) {
        val clRoot =
            holder.itemView.findViewById<com.qmuiteam.qmui.layout.QMUIConstraintLayout>(R.id.cl_root)
        clRoot.setRadius(holder.itemView.resources.getDimensionPixelSize(R.dimen.dp_10))
        // Each branch looks up cl_root again, which is the same view as clRoot, so the radius and
        // the color land on one layout. For example, bgColor 1 resolves color_F27F60 through
        // ContextCompat using the row's context.
        when (item.bgColor) {
            0 -> {
                holder.itemView.findViewById<com.qmuiteam.qmui.layout.QMUIConstraintLayout>(R.id.cl_root)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_678CEF
                        )
                    )
            }
            1 -> {
                holder.itemView.findViewById<com.qmuiteam.qmui.layout.QMUIConstraintLayout>(R.id.cl_root)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_F27F60
                        )
                    )
            }
            2 -> {
                holder.itemView.findViewById<com.qmuiteam.qmui.layout.QMUIConstraintLayout>(R.id.cl_root)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_4DBA9C
                        )
                    )
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.companyName

    }
}
