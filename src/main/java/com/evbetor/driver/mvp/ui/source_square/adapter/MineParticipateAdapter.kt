/*
 * Binds each "my participation" SupplySquare to one item_supply_square card. The item's showTags
 * first picks which views are visible and the main button label: one set for grab tags, one for
 * bidding tags, and one for anything else, including null. After that, every item fills the same
 * fields. Sender and receiver region codes become city names through CityUtils. The loading period
 * is built from the effective and expiration dates. The remaining tonnage and truck counts come
 * last. Every visibility flag is set on each bind, so a recycled card shows only what the current
 * item's tags allow.
 */
package com.evbetor.driver.mvp.ui.source_square.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.mvp.model.entity.SupplySquare

/**
 * <pre>
 *     description: 我参与的
 * </pre>
 */
class MineParticipateAdapter :
    BaseQuickAdapter<SupplySquare, BaseViewHolder>(R.layout.item_supply_square) {

    /**
     * The corner radius comes from dp_10 and is set on every bind. Both buttons dim while pressed.
     */
    override fun convert(holder: BaseViewHolder, item: SupplySquare) {
        with(holder) {
            val mContext = itemView.context
            val llRoot = getView<QMUILinearLayout>(R.id.ll_root)
            llRoot.radius = mContext.resources.getDimensionPixelSize(R.dimen.dp_10)
            val btnSnatchingOrders = getView<QMUIRoundButton>(R.id.btn_snatching_orders)
            btnSnatchingOrders.setChangeAlphaWhenPress(true)
            val btnDetails = getView<QMUIRoundButton>(R.id.btn_details)
            btnDetails.setChangeAlphaWhenPress(true)
            // Grab and bidding cards both hide the loading time and the remainder block and show
            // tv_vehicles1. Bidding cards also swap the price text for the bidding icon. Any other
            // tag shows the full card and the plain 抢单 label.
            when (item.showTags) {
                // 抢单
                "GRAB", "GOODS_GRAB" -> {
                    setGone(R.id.tv_material_info, false)
                    setGone(R.id.iv_driver_bidding, true)
                    setGone(R.id.ll_loading_time, true)
                    setGone(R.id.ll_remainder, true)
                    setGone(R.id.tv_vehicles1, false)
                    setText(R.id.btn_snatching_orders, "抢单查询")
                }
                // 竞价
                "BIDDING", "GOODS_BIDDING" -> {
                    setGone(R.id.tv_material_info, true)
                    setGone(R.id.iv_driver_bidding, false)
                    setGone(R.id.ll_loading_time, true)
                    setGone(R.id.ll_remainder, true)
                    setGone(R.id.tv_vehicles1, false)
                    setText(R.id.btn_snatching_orders, "竞价查询")
                }
                else -> {
                    setGone(R.id.tv_material_info, false)
                    setGone(R.id.iv_driver_bidding, true)
                    setGone(R.id.ll_loading_time, false)
                    setGone(R.id.ll_remainder, false)
                    setGone(R.id.tv_vehicles1, true)
                    setText(R.id.btn_snatching_orders, "抢单")
                }
            }
            setText(R.id.tv_order_no, item.businessNo)
            setText(R.id.tv_date, item.billMakerTime)
            setText(R.id.tv_material_name, item.cargoInfo)
            setText(R.id.tv_material_info, item.priceInfo)
            // An empty or null code shows "未知" without calling CityUtils. The receiver code below
            // is handled the same way.
            if (item.consignorAddressCode.isNullOrEmpty()) {
                setText(R.id.tv_send_province, "未知")
            } else {
                setText(
                    R.id.tv_send_province,
                    CityUtils.getCityName(mContext, item.consignorAddressCode)
                )
            }
            if (item.recipientAddressCode.isNullOrEmpty()) {
                setText(R.id.tv_to_province, "未知")
            } else {
                setText(
                    R.id.tv_to_province,
                    CityUtils.getCityName(mContext, item.recipientAddressCode)
                )
            }
            setText(R.id.tv_carrier_name, item.sourceCompanyName)
            // An expiration date containing "9999" is treated as open-ended. The text then reads
            // "装货时间：" plus the effective date plus "-长期" instead of a date range.
            if (item.expirationDate?.contains("9999") == true) {
                setText(R.id.tv_load_time, "装货时间：" + item.effectiveDate + "-长期")
            } else {
                setText(
                    R.id.tv_load_time,
                    "装货时间：" + item.effectiveDate + "-" + item.expirationDate
                )
            }
            // The remaining tonnage is put between fixed text, so a value of 12 shows as "剩余：12吨".
            setText(R.id.tv_tonnes, "剩余：" + item.restMainTotalNum + "吨")
            setText(R.id.tv_vehicles, "剩余：" + item.restCarAmount + "车")
            // Both truck-count views get the same text. The showTags branch above decides which of
            // them is visible.
            setText(R.id.tv_vehicles1, "剩余：" + item.restCarAmount + "车")
        }
    }
}
