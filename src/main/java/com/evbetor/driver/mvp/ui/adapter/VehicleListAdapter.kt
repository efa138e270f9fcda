/*
 * Binds each vehicle to a rounded card showing its plate number and whether it is the vehicle in
 * common use.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Vehicle

class VehicleListAdapter : BaseQuickAdapter<Vehicle, BaseViewHolder>(R.layout.item_vehicle_list) {
    override fun convert(holder: BaseViewHolder, item: Vehicle) {
        holder.itemView.run {
            findViewById<QMUIRelativeLayout>(R.id.rl_root).radius = resources.getDimensionPixelSize(R.dimen.dp_5)
            findViewById<TextView>(R.id.tv_plate_num).text = item.carNo

            // Both views are set in each branch so a recycled card never shows the label and the
            // set button together: a vehicle in common use shows tv_commonly, and any other shows
            // btn_set_commonly.
            if (item.inCommonUse) {
                findViewById<TextView>(R.id.tv_commonly).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.btn_set_commonly).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_commonly).visibility = View.GONE
                findViewById<QMUIRoundButton>(R.id.btn_set_commonly).visibility = View.VISIBLE
            }

        }
    }
}
