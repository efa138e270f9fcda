/*
 * Binds each Waybill into one item_waybill row of a BaseQuickAdapter list. convert fills in the
 * order number, the optional note and the status, whose color depends on its label. It then
 * chooses one of two layouts. An empty subBusinessNo shows a basic block with the time, the origin
 * and destination resolved through CityUtils, and the material info; otherwise a fight-order
 * container is rebuilt from the mainInfoShow JSON held in item.content. Both paths then set the
 * tag icon via Glide, the car number, and a button that opens WaybillDetailsActivity with the item
 * attached.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.evbetor.driver.R
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.mvp.model.entity.MainInfoShow
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.waybill.activity.WaybillDetailsActivity

import kotlinx.android.synthetic.main.item_waybill.view.*

import org.json.JSONObject

/**
 * Rows are recycled, which is why each visibility, color and tag icon below is set on every branch
 * rather than only when it changes.
 */
class WaybillAdapter : BaseQuickAdapter<Waybill, BaseViewHolder>(R.layout.item_waybill) {

    /**
     * run makes itemView the receiver, so the synthetic view ids below resolve against this row's
     * own views.
     */
    override fun convert(holder: BaseViewHolder, item: Waybill) = holder.itemView.run {
        ll_root.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        tv_order_no.text = item.transBillNo
        if (item.label7.isNullOrEmpty()) {
            tv_note.visibility = View.GONE
        } else {
            tv_note.visibility = View.VISIBLE
            tv_note.text = item.label7
        }
        tv_waybill_status.text = item.statusLabel
        // Only a label equal to this exact literal gets the first color; any other label, null
        // included, gets the second.
        if (TextUtils.equals("已作废", item.statusLabel)){
            tv_waybill_status.setTextColor(ContextCompat.getColor(this.context,R.color.color_FFCC0000))
        }else{
            tv_waybill_status.setTextColor(ContextCompat.getColor(this.context,R.color.color_FF9300))
        }

        // A null or empty subBusinessNo selects the basic block, and any other value selects the
        // fight-order block; three visibilities switch together on each side.
        if (item.subBusinessNo.isNullOrEmpty()){
            iv_fight_order.visibility = View.GONE
            ll_basic.visibility = View.VISIBLE
            ll_fight_order.visibility = View.GONE
            val loadTime = item.label2
            tv_time.text = loadTime
            // Origin falls back in order: the city name from label3, then raw label5, then a fixed
            // placeholder; for example, an unresolved label3 with a null label5 shows the
            // placeholder.
            var cityName = CityUtils.getCityName(context, item.label3)
            if (cityName.isNullOrEmpty()) {
                if (item.label5.isNullOrEmpty()) {
                    tv_send_province.text = "未知"
                } else {
                    tv_send_province.text = item.label5
                }
            } else {
                tv_send_province.text = CityUtils.getCityName(context, item.label3)
            }
            // The destination repeats the same fallback with label4 and label6, reusing the
            // cityName variable.
            cityName = CityUtils.getCityName(context, item.label4)
            if (cityName.isNullOrEmpty()) {
                if (item.label6.isNullOrEmpty()) {
                    tv_to_province.text = "未知"
                } else {
                    tv_to_province.text = item.label6
                }
            } else {
                tv_to_province.text = CityUtils.getCityName(context, item.label4)
            }
            tv_material_info.text = item.midleInfo
            tv_load_time.text = item.label1
        }else{
            iv_fight_order.visibility = View.VISIBLE
            ll_basic.visibility = View.GONE
            ll_fight_order.visibility = View.VISIBLE
            // The JSONObject constructor throws on text that is not a JSON object, so content must
            // hold one whenever subBusinessNo is set.
            val content = JSONObject(item.content)
            val infoShow = content.optString("mainInfoShow")
            // optString gives an empty string when mainInfoShow is absent, and Gson turns that
            // into null, which the bean != null check below catches.
            val bean = Gson().fromJson(infoShow,MainInfoShow::class.java)
            // The container is cleared first because it is reused across binds; otherwise children
            // from an earlier item would stack up.
            ll_fight_order.removeAllViews()
            // Without the main info the container stays empty, while the tag icon, car number
            // and click listener further down are still set for this row.
            if (bean != null) {
            // SELL and ALLOCATE put the label5 address row on top, followed by one row per supply
            // entry. PURCHASE lists the supply rows first and the label6 address row last. Any
            // other type leaves the container empty.
            if (TextUtils.equals(bean.businessType,"SELL") || TextUtils.equals(bean.businessType,"ALLOCATE")){
                var view: View = LayoutInflater.from(this.context).inflate(R.layout.item_fight_order_top, null)
                view.findViewById<TextView>(R.id.tv_address).text = item.label5
                ll_fight_order.addView(view)
                // orEmpty turns a null supply list into zero rows, so the !! accesses run only
                // inside a non-empty index range.
                for (j in bean.supplyListShows.orEmpty().indices) {
                      view = LayoutInflater.from(this.context).inflate(R.layout.item_fight_order, null)
                    // Supply rows in this branch use the to icon, while the PURCHASE branch uses
                    // the send icon.
                    view.findViewById<ImageView>(R.id.iv_img).setImageDrawable(this.context.getDrawable(R.mipmap.ic_waybill_to))
                    view.findViewById<TextView>(R.id.tv_company).text = bean.supplyListShows!![j].supplyName
                    view.findViewById<TextView>(R.id.tv_materials).text = bean.supplyListShows!![j].materialLabel
                    ll_fight_order.addView(view)
                }
            }else if (TextUtils.equals(bean.businessType,"PURCHASE")){
                for (j in bean.supplyListShows.orEmpty().indices) {
                    var  view = LayoutInflater.from(this.context).inflate(R.layout.item_fight_order, null)
                    view.findViewById<ImageView>(R.id.iv_img).setImageDrawable(this.context.getDrawable(R.mipmap.ic_waybill_send))
                    view.findViewById<TextView>(R.id.tv_company).text = bean.supplyListShows!![j].supplyName
                    view.findViewById<TextView>(R.id.tv_materials).text = bean.supplyListShows!![j].materialLabel
                    ll_fight_order.addView(view)
                }
                // Added after the loop so the destination address closes the list.
                var view = LayoutInflater.from(this.context).inflate(R.layout.item_fight_order_bottom, null)
                view.findViewById<TextView>(R.id.tv_address).text = item.label6
                ll_fight_order.addView(view)
            }
            }
        }
        //GRAB
        if (TextUtils.equals(item.showTags, "DRIVER")) {
            // DRIVER maps to the grab icon, the six listed tags map to the assign icon and THIRD
            // maps to its own icon; a null or unknown tag clears the image so a recycled row keeps
            // no old icon.
            Glide.with(context).load(R.mipmap.ic_grab).into(holder.itemView.iv_waybill_type)
        } else if (TextUtils.equals(item.showTags, "CONSIGNER_OFFLINE") ||
                TextUtils.equals(item.showTags, "RECIPIENT_OFFLINE") ||
                TextUtils.equals(item.showTags, "CONSIGNER_COMPANY") ||
                TextUtils.equals(item.showTags, "RECIPIENT_COMPANY") ||
                TextUtils.equals(item.showTags, "CARRIER") ||
                TextUtils.equals(item.showTags, "OTHER")
        ) {
            Glide.with(context).load(R.mipmap.ic_assign).into(holder.itemView.iv_waybill_type)
        } else if (TextUtils.equals(item.showTags, "THIRD")) {
            Glide.with(context).load(R.mipmap.ic_three).into(holder.itemView.iv_waybill_type)
        } else {
            Glide.with(context).clear(holder.itemView.iv_waybill_type)
        }
        tv_car_no.text = item.carNo
        btn_see_pound.setChangeAlphaWhenPress(true)
        // Each bind replaces the previous listener, so a click always opens the item currently
        // bound to this row.
        btn_see_pound.setOnClickListener {
            val intent = Intent(this.context, WaybillDetailsActivity::class.java)
            // The whole Waybill is passed under the key waybill rather than an identifier.
            intent.putExtra("waybill", item)
            context.startActivity(intent)
        }
        // Unit as the last expression of run keeps this expression body's type matching the
        // overridden convert.
        Unit
    }
}
