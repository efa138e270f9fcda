/*
 * Binds each supply-square entry to its card. The showTags value picks which rows are visible and
 * what the action button says. Order number, dates, cargo, price, origin and destination cities,
 * load window and remaining quantities are then filled in. Cities come from address codes through
 * CityUtils, with a fixed fallback when a code is missing.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.mvp.model.entity.SupplySquare

class SupplySquareAdapter() :  BaseQuickAdapter<SupplySquare, BaseViewHolder>(R.layout.item_supply_square) {

    override fun convert(holder: BaseViewHolder, item: SupplySquare) {
        holder.itemView.run {
            // Rounds the card to dp_10 and makes both buttons fade while pressed.
            val ll_root = findViewById<QMUILinearLayout>(R.id.ll_root)
            ll_root.radius = resources.getDimensionPixelSize(R.dimen.dp_10)
            val btn_snatching_orders = findViewById<QMUIRoundButton>(R.id.btn_snatching_orders)
            btn_snatching_orders.setChangeAlphaWhenPress(true)
            val btn_details = findViewById<QMUIRoundButton>(R.id.btn_details)
            btn_details.setChangeAlphaWhenPress(true)
            // Every branch sets the visibility of all five toggled views and the button text,
            // because a recycled card keeps whatever a previous entry set; a null or unknown
            // showTags takes the else layout.
            when (item.showTags) {
                "GOODS_BIDDING", "BIDDING" -> {
                    // Bidding entries show the bidding icon and the one-line vehicle count, and
                    // hide the price info, load time and remainder rows.
                    findViewById<TextView>(R.id.tv_material_info).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_driver_bidding).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_loading_time).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_remainder).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_vehicles1).visibility = View.VISIBLE
                    findViewById<QMUIRoundButton>(R.id.btn_snatching_orders).text = "竞价"
                }
                "GRAB", "GOODS_GRAB" -> {
                    // Grab entries differ from bidding only in showing price info instead of the
                    // icon, and in labelling the button 抢单.
                    findViewById<TextView>(R.id.tv_material_info).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_driver_bidding).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_loading_time).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_remainder).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_vehicles1).visibility = View.VISIBLE
                    findViewById<QMUIRoundButton>(R.id.btn_snatching_orders).text = "抢单"
                }
                else -> {
                    // Any other tag shows the load time and remainder rows with both tonnes and
                    // vehicles, and hides the one-line count.
                    findViewById<TextView>(R.id.tv_material_info).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_driver_bidding).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_loading_time).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_remainder).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_vehicles1).visibility = View.GONE
                    findViewById<QMUIRoundButton>(R.id.btn_snatching_orders).text = "抢单"
                }
            }

            findViewById<TextView>(R.id.tv_order_no).text = item.businessNo
            findViewById<TextView>(R.id.tv_date).text = item.billMakerTime
            findViewById<TextView>(R.id.tv_material_name).text = item.cargoInfo
            findViewById<TextView>(R.id.tv_material_info).text = item.priceInfo

            // A null or empty code shows 未知 without calling CityUtils.
            if (item.consignorAddressCode.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_send_province).text = "未知"
            } else {
                findViewById<TextView>(R.id.tv_send_province).text = CityUtils.getCityName(context, item.consignorAddressCode)
            }

            if (item.recipientAddressCode.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_to_province).text = "未知"
            } else {
                findViewById<TextView>(R.id.tv_to_province).text = CityUtils.getCityName(context, item.recipientAddressCode)
            }

            findViewById<TextView>(R.id.tv_carrier_name).text = item.sourceCompanyName
            val expirationDate = item.expirationDate
            // An expirationDate containing 9999 is shown as open-ended, so the line reads
            // 装货时间：<effectiveDate>-长期; a null expirationDate takes the else branch.
            if (expirationDate != null && expirationDate.contains("9999")) {
                findViewById<TextView>(R.id.tv_load_time).text = "装货时间：${item.effectiveDate}-长期"
            } else {
                findViewById<TextView>(R.id.tv_load_time).text = "装货时间：${item.effectiveDate}-${item.expirationDate}"
            }
            // Both vehicle views get the same text, e.g. restCarAmount 3 gives 剩余：3车, and the
            // showTags branch decides which one is visible.
            findViewById<TextView>(R.id.tv_tonnes).text = "剩余：${item.restMainTotalNum}吨"
            findViewById<TextView>(R.id.tv_vehicles).text = "剩余：${item.restCarAmount}车"
            findViewById<TextView>(R.id.tv_vehicles1).text = "剩余：${item.restCarAmount}车"

        }
    }

}
