/*
 * Binds each settlement card entry, a string-keyed map, into an item_settlement_list row with bank
 * name, card owner and card number, and gives the select and details buttons a press alpha effect.
 */
package com.evbetor.driver.mvp.ui.waybill.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import kotlinx.android.synthetic.main.item_settlement_list.view.*

class SettlementListAdapter : BaseQuickAdapter<HashMap<String, Any?>, BaseViewHolder>(R.layout.item_settlement_list, null) {

    override fun convert(holder: BaseViewHolder, item: HashMap<String, Any?>) {
        holder.itemView.apply {
            rl_root.radius = resources.getDimensionPixelSize(R.dimen.dp_5)
            btn_select.setChangeAlphaWhenPress(true)
            btn_details.setChangeAlphaWhenPress(true)

            // A missing key or null value leaves the text empty rather than showing "null".
            tv_bank_card_name.text = item["bankName"]?.toString() ?: ""
            tv_user_name.text = item["cardOwnerName"]?.toString() ?: ""

            tv_bank_card_number.text = item["bankCardNo"]?.toString() ?: ""
        }
    }
}
