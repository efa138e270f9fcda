/*
 * Binds each Waybill to an item_waybill card, choosing one of two layouts by whether subBusinessNo
 * is set. The basic layout fills in time, origin, destination, material and load time, and
 * resolves place names through CityUtils with label5/label6 as fallbacks. The other layout parses
 * content as JSON, reads its "mainInfoShow" string with Gson, and rebuilds rows inside
 * ll_fight_order on every bind. After either layout, Glide loads a source icon chosen by showTags.
 * The pound button opens WaybillDetailActivity with the waybill as an extra.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.base.rv.RvBaseAdapter
import com.evbetor.driver.R
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.mvp.model.entity.MainInfoShow
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.WaybillDetailActivity
import kotlinx.android.synthetic.main.item_waybill.view.*

import org.json.JSONObject

class HistoricalWaybillAdapter : RvBaseAdapter<Waybill>() {

    override fun getItemLayoutId(): Int {
        return R.layout.item_waybill
    }

    override fun bindViewHolder(holder: BaseViewHolder, itemData: Waybill, position: Int) {
        val itemView = holder.itemView
        // The dp_5 dimension is converted to pixels and applied as the card's corner radius on
        // every bind.
        itemView.ll_root.radius = itemView.context.resources.getDimensionPixelSize(R.dimen.dp_5)
        // 订单号
        itemView.tv_order_no.text = itemData.transBillNo
        // 订单备注
        val label7 = itemData.label7
        // Null and empty notes both hide the view. Visibility is set in both branches so recycled
        // cards do not carry over an earlier note.
        if (label7.isNullOrEmpty()){
            itemView.tv_note.visibility = View.GONE
        }else{
            itemView.tv_note.visibility = View.VISIBLE
            itemView.tv_note.text = itemData.label7
        }
        // 运单状态
        itemView.tv_waybill_status.text = itemData.statusLabel
        // Only an exact "已作废" label gets color_FFCC0000. Every other label, null included, gets
        // color_FF9300, so a recycled view's color is always reset.
        if (TextUtils.equals("已作废",itemData.statusLabel)){
            itemView.tv_waybill_status.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_FFCC0000))
        }else{
            itemView.tv_waybill_status.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_FF9300))
        }
        // 是否是对联单 判断逻辑是  只要存在 subBusinessNo 就是对联单
        val subBusinessNo = itemData.subBusinessNo
        // Null and empty subBusinessNo both take the basic layout; any other value shows the
        // multi-party rows instead.
        if ((subBusinessNo.isNullOrEmpty())){
            // 隐藏运单对联标志
            itemView.iv_fight_order.visibility = View.GONE
            itemView.ll_basic.visibility = View.VISIBLE
            itemView.ll_fight_order.visibility = View.GONE
            // 时间
            val label2 = itemData.label2
            itemView.tv_time.text = label2
            // 发货地
            val cityName = CityUtils.getCityName(itemView.context,itemData.label3)
            if ( cityName.isNullOrEmpty() ){
                val label5 = itemData.label5
                if (label5.isNullOrEmpty()){
                    itemView.tv_send_province.text = "未知"
                }else{
                    itemView.tv_send_province.text = itemData.label5
                }
            }else{
                itemView.tv_send_province.text = CityUtils.getCityName(itemView.context,itemData.label3)
            }

            // 收货地
            val cityName1 = CityUtils.getCityName(itemView.context,itemData.label4)
            // The same fallback for the destination: the CityUtils name from label4, then label6,
            // then "未知".
            if ( cityName1.isNullOrEmpty() ){
                val label6 = itemData.label6
                if (label6.isNullOrEmpty()){
                    itemView.tv_to_province.text = "未知"
                }else{
                    itemView.tv_to_province.text = itemData.label6
                }
            }else{
                itemView.tv_to_province.text = CityUtils.getCityName(itemView.context,itemData.label4)
            }
            // 物料信息
            itemView.tv_material_info.text = itemData.midleInfo
            // 装车时间
            itemView.tv_load_time.text = itemData.label1
        }else{
            itemView.iv_fight_order.visibility = View.VISIBLE
            itemView.ll_basic.visibility = View.GONE
            itemView.ll_fight_order.visibility = View.VISIBLE
            // 订单信息
            val content = itemData.content
            // content must be a JSON object string, or the constructor throws. optString returns
            // an empty string when "mainInfoShow" is absent.
            val jsonObject = JSONObject(content)
            val str = jsonObject.optString("mainInfoShow")
            // If Gson yields null, no rows are added for this item. The source icon, car number
            // and button handler below are still set.
            val mainInfoShow: MainInfoShow? = Gson().fromJson(str, MainInfoShow::class.java)
            // Rows are rebuilt from scratch on every bind. Without this clear, a recycled card
            // would keep the previous waybill's rows and append new ones.
            itemView.ll_fight_order.removeAllViews()
            // SELL and ALLOCATE put the origin header (label5) first, then one "to" row per supply
            // entry. PURCHASE puts one "send" row per entry, then the destination footer (label6).
            // Any other type, or missing main info, leaves the container empty.
            if (mainInfoShow == null) {
                // No main info: the container stays empty.
            } else if (TextUtils.equals(mainInfoShow.businessType, "SELL") ||
                TextUtils.equals(mainInfoShow.businessType, "ALLOCATE")
            ) {
                // The origin header (label5) goes in first, so it sits above the destination rows.
                val inflate = LayoutInflater.from(itemView.context).inflate(R.layout.item_fight_order_top, null)
                inflate.findViewById<TextView>(R.id.tv_address).text = itemData.label5
                itemView.ll_fight_order.addView(inflate)
                // 销售或调拨有多个收货单位
                mainInfoShow.supplyListShows?.indices?.forEach {
                    val viewShowTo =
                        LayoutInflater.from(itemView.context).inflate(R.layout.item_fight_order, null)
                    viewShowTo.findViewById<ImageView>(R.id.iv_img).setImageDrawable(itemView.context.getDrawable(R.mipmap.ic_waybill_to))
                    viewShowTo.findViewById<TextView>(R.id.tv_company).text = mainInfoShow.supplyListShows!![it].supplyName
                    viewShowTo.findViewById<TextView>(R.id.tv_materials).text = mainInfoShow.supplyListShows!![it].materialLabel
                    itemView.ll_fight_order.addView(viewShowTo)
                }
            } else if (TextUtils.equals(mainInfoShow.businessType, "PURCHASE")) {
                // 运单主体信息
                mainInfoShow.supplyListShows?.indices?.forEach {
                    // Each entry adds one row with the ic_waybill_send icon. For example, two
                    // entries give two rows, and the footer below makes three children.
                    val viewShowSend = LayoutInflater.from(itemView.context).inflate(R.layout.item_fight_order, null)
                    viewShowSend.findViewById<ImageView>(R.id.iv_img).setImageDrawable(itemView.context.getDrawable(R.mipmap.ic_waybill_send))
                    viewShowSend.findViewById<TextView>(R.id.tv_company).text = mainInfoShow.supplyListShows!![it].supplyName
                    viewShowSend.findViewById<TextView>(R.id.tv_materials).text = mainInfoShow.supplyListShows!![it].materialLabel
                    itemView.ll_fight_order.addView(viewShowSend)
                }
                // The destination footer (label6) is added last, under the sending rows.
                val inflate =
                    LayoutInflater.from(itemView.context).inflate(R.layout.item_fight_order_bottom, null)
                inflate.findViewById<TextView>(R.id.tv_address).text = itemData.label6
                itemView.ll_fight_order.addView(inflate)
            }
        }
        // 运单来源
        when {
            // An unmatched or null showTags clears the icon, so a recycled view shows no
            // previous image.
            TextUtils.equals(itemData.showTags, "DRIVER") -> Glide.with(itemView.context).load(R.mipmap.ic_grab).into(itemView.iv_waybill_type)
            // These six tags all share the ic_assign icon.
            TextUtils.equals(itemData.showTags, "CONSIGNER_OFFLINE") ||
                    TextUtils.equals(itemData.showTags, "RECIPIENT_OFFLINE") ||
                    TextUtils.equals(itemData.showTags, "CONSIGNER_COMPANY") ||
                    TextUtils.equals(itemData.showTags, "RECIPIENT_COMPANY") ||
                    TextUtils.equals(itemData.showTags, "CARRIER") ||
                    TextUtils.equals(itemData.showTags, "OTHER") -> Glide.with(itemView.context).load(R.mipmap.ic_assign).into(itemView.iv_waybill_type)
            TextUtils.equals(itemData.showTags, "THIRD") -> Glide.with(itemView.context).load(R.mipmap.ic_three).into(itemView.iv_waybill_type)
            else -> Glide.with(itemView.context).clear(itemView.iv_waybill_type)
        }
        // The car number is set in both layouts.
        itemView.tv_car_no.text = itemData.carNo
        itemView.btn_see_pound.setChangeAlphaWhenPress(true)
        // Setting the listener on every bind replaces the old one, so a recycled card opens the
        // waybill it currently shows.
        itemView.btn_see_pound.setOnClickListener {
            val intent = Intent(itemView.context, WaybillDetailActivity::class.java)
            intent.putExtra("waybill",itemData)
            itemView.context.startActivity(intent)
        }
    }
}
