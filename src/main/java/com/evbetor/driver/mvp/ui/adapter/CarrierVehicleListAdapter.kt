/*
 * Lists a carrier's vehicles on rounded cards that show the plate number, and decides per row
 * whether the resubmit button and the reject-reason block appear. The decision reads the vehicle's
 * approveStatus first. For any status other than REJECT, it reads the systemFlag of the Carrier
 * given to the constructor, which every row shares.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Carrier
import com.evbetor.driver.mvp.model.entity.Vehicle

class CarrierVehicleListAdapter(private val carrier: Carrier) :
    BaseQuickAdapter<Vehicle, BaseViewHolder>(R.layout.item_carrier_vehicle_list) {

    override fun convert(holder: BaseViewHolder, item: Vehicle) {
        val rlRoot =
            holder.itemView.findViewById<com.qmuiteam.qmui.layout.QMUIRelativeLayout>(R.id.rl_root)
        rlRoot.setRadius(holder.itemView.resources.getDimensionPixelSize(R.dimen.dp_5))
        holder.itemView.findViewById<TextView>(R.id.tv_plate_num).text = item.carNo
        // REJECT shows both views and fills in rejectReason. For any other status, a carrier whose
        // systemFlag equals TMS shows them the same way, and any other carrier hides both. For
        // example, a non-REJECT vehicle under a TMS carrier still shows the resubmit button.
        // Because rows are recycled, every path sets both visibilities explicitly.
        when (item.approveStatus) {
            "REJECT" -> {
                holder.itemView.findViewById<QMUIRoundButton>(R.id.btn_resubmit).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_reject_reason).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_reject_reason).text =
                    item.rejectReason
            }
            else -> {
                if (carrier.systemFlag == "TMS") {
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.btn_resubmit).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_reject_reason).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_reject_reason).text =
                        item.rejectReason
                } else {
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.btn_resubmit).visibility =
                        View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_reject_reason).visibility =
                        View.GONE
                }
            }
        }


    }
}
