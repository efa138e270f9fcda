/*
 * Binds each GoodsData supply entry to a card showing its number, time, material and counterparty,
 * route, carriers, extra fields, load time and remaining amounts. The company code passed to the
 * constructor decides which side of the entry the viewer is on. noticeType names the event that
 * the grab button posts and is also handed to the details screen. The grab button posts a map on
 * the default EventBus, leaving the action to whichever subscriber handles that event name. The
 * details button starts GoodsDetailsActivity.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.base.rv.RvBaseAdapter
import com.evbetor.driver.R
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.common.util.DateUtils
import com.evbetor.driver.mvp.model.entity.CarrierJsonInfo
import com.evbetor.driver.mvp.model.entity.GoodsData
import com.evbetor.driver.mvp.ui.activity.GoodsDetailsActivity
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * 找货源Adapter
 */
class FindGoodsAdapter(private val companySocialCreditCode: String?,private val noticeType: String?) :
    RvBaseAdapter<GoodsData>() {
    override fun getItemLayoutId() = R.layout.item_gooddeta
    /**
     * Called by the base adapter for each visible row. Each view is assigned in every branch of
     * its condition, so a recycled card carries nothing over from its previous item.
     */
    override fun bindViewHolder(
        holder: BaseViewHolder,
        itemData: GoodsData,
        position: Int
    ) {
        holder.itemView.run {
            findViewById<QMUILinearLayout>(R.id.ll_root).radius =
                context.resources.getDimensionPixelSize(R.dimen.dp_5)
            findViewById<TextView>(R.id.tv_order_no).text = itemData.goodsSupplyNo
            findViewById<TextView>(R.id.tv_waybill_status).text = itemData.gmtCreate
            // As consigner, show the consigner material and the recipient as counterparty. As
            // recipient, the reverse. If the code matches neither side, these three views are
            // cleared.
            if (TextUtils.equals(
                    itemData.consignerCorpSocialCreditCode,
                    companySocialCreditCode
                )
            ) {
                findViewById<TextView>(R.id.tv_material_name).text =
                    itemData.consignerMaterialLabel
                findViewById<TextView>(R.id.tv_material_infod).text =
                    itemData.consignerMaterialCode
                findViewById<TextView>(R.id.tv_recipe_name).text = itemData.recipientCompanyName
            } else if (TextUtils.equals(
                    itemData.recipientCorpSocialCreditCode,
                    companySocialCreditCode
                )
            ) {
                findViewById<TextView>(R.id.tv_material_name).text =
                    itemData.recipientMaterialLabel
                findViewById<TextView>(R.id.tv_material_infod).text =
                    itemData.recipientMaterialCode
                findViewById<TextView>(R.id.tv_recipe_name).text = itemData.consignerCompanyName
            } else {
                findViewById<TextView>(R.id.tv_material_name).text = ""
                findViewById<TextView>(R.id.tv_material_infod).text = ""
                findViewById<TextView>(R.id.tv_recipe_name).text = ""
            }
            // Without an address code, the sending company's name stands in for the region. With
            // one, CityUtils turns the code into a city name.
            if (itemData.consignerAddressCode.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_send_province).text = itemData.consignerCompanyName
            } else {
                findViewById<TextView>(R.id.tv_send_province).text =
                    CityUtils.getCityName(context, itemData.consignerAddressCode)
            }

            // The receiving side follows the same rule. TextUtils.isEmpty treats null and ""
            // alike, just as isNullOrEmpty does above.
            if (TextUtils.isEmpty(itemData.recipientAddressCode)) {
                findViewById<TextView>(R.id.tv_to_province).text = itemData.recipientCompanyName
            } else {
                findViewById<TextView>(R.id.tv_to_province).text =
                    CityUtils.getCityName(context, itemData.recipientAddressCode)
            }
            // carrierJsonInfo is parsed as a JSON array of CarrierJsonInfo objects, anew on every
            // bind. For example, an array of two objects yields two carrier rows.
            val list =
                Gson().fromJson<List<CarrierJsonInfo>>(
                    itemData.carrierJsonInfo,
                    object : TypeToken<List<CarrierJsonInfo>>() {}.type
                )
            // The carrier container is emptied first because the card is recycled. Without this,
            // carrier rows from earlier items would pile up.
            findViewById<LinearLayout>(R.id.ll_cys).removeAllViews()
            val size = list.lastIndex
            // The range 0..lastIndex covers every element. An empty list has lastIndex -1, so
            // nothing is added.
            for (i in 0..size) {
                val carrierView =
                    LayoutInflater.from(context).inflate(R.layout.item_carrier, null)
                // When carrierNames equals the mask "******", every carrier row shows the mask
                // instead of its parsed name. One row is still added per parsed carrier.
                if (itemData.carrierNames.equals("******")) {
                    carrierView.findViewById<TextView>(R.id.tv_carrier_name).text = "******"
                } else {
                    carrierView.findViewById<TextView>(R.id.tv_carrier_name).text =
                        list[i].carrierName
                }
                // The call icon is hidden in every carrier row of this list.
                carrierView.findViewById<ImageView>(R.id.imgVew_call_carrier).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_cys).addView(carrierView)
            }

            // Visibility is set in both branches, so a recycled card never keeps the previous
            // item's shown or hidden state.
            if (itemData.otherFields.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_other).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_other).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_other).text = itemData.otherFields
            }
            // A masked date of "******" is shown bare. Any other result gets the "发货时间:" prefix.
            if (DateUtils.getGoodsDate(itemData).equals("******")) {
                findViewById<TextView>(R.id.tv_load_time).text =
                    "******"
            } else {
                findViewById<TextView>(R.id.tv_load_time).text =
                    "发货时间:" + DateUtils.getGoodsDate(itemData)
            }
            // A null amount clears the view. "******" is shown without the unit;
            // otherwise "12.5" becomes "剩余:12.5吨".
            if (itemData.restMainAmount != null) {
                if (itemData.restMainAmount.equals("******")) {
                    findViewById<TextView>(R.id.tv_rest_amount).text = "******"
                } else {
                    findViewById<TextView>(R.id.tv_rest_amount).text =
                        "剩余:" + itemData.restMainAmount + "吨"
                }
            } else {
                findViewById<TextView>(R.id.tv_rest_amount).text = ""
            }
            // The car count follows the same rule as the tonnage. A null value clears the view,
            // the mask is shown bare, and otherwise "3" becomes "可抢:3车".
            if (itemData.restCarAmount != null) {
                if (itemData.restCarAmount.equals("******")) {
                    findViewById<TextView>(R.id.tv_rest_car).text = "******"
                } else {
                    findViewById<TextView>(R.id.tv_rest_car).text =
                        "可抢:" + itemData.restCarAmount + "车"
                }
            } else {
                findViewById<TextView>(R.id.tv_rest_car).text = ""
            }
            findViewById<QMUIRoundButton>(R.id.btn_snatching_orders).setChangeAlphaWhenPress(true)
            // Each bind replaces the listener, so the position it sends is the one captured when
            // this card was last bound.
            findViewById<QMUIRoundButton>(R.id.btn_snatching_orders).setOnClickListener {
                val messageMap = HashMap<String, Any>()
                // Subscribers tell lists apart by the noticeType suffix. A null noticeType becomes
                // the text "null" in the event name.
                messageMap["event"] = "event_find_goods_snatching_orders_${noticeType}"
                messageMap["parentPosition"] = position
                EventBus.getDefault().post(messageMap)
            }
            findViewById<QMUIRoundButton>(R.id.btn_details).setChangeAlphaWhenPress(true)
            findViewById<QMUIRoundButton>(R.id.btn_details).setOnClickListener {
                // The details screen receives the supply number and both constructor values.
                // innerTag is always "0" when opened from this list.
                val intent = Intent(context, GoodsDetailsActivity::class.java)
                intent.putExtra("goodSupplyNo", itemData.goodsSupplyNo)
                intent.putExtra("noticeType", noticeType)
                intent.putExtra("companySocialCreditCode", companySocialCreditCode)
                intent.putExtra("innerTag", "0")
                context.startActivity(intent)

            }

        }
    }
}
