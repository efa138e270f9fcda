/*
 * Binds each BankCard to an item_carrier_bank_card_list row, rounding the root layout's corners
 * and showing the bank name and card number.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.BankCard

class CarrierBankCardListAdapter :
    BaseQuickAdapter<BankCard, BaseViewHolder>(R.layout.item_carrier_bank_card_list) {
    override fun convert(holder: BaseViewHolder, item: BankCard) {
        val rlRoot =
            holder.itemView.findViewById<com.qmuiteam.qmui.layout.QMUIRelativeLayout>(R.id.rl_root)
        // The radius is the dp_5 dimension resolved to pixels for the device density, and it is
        // set again on every bind.
        rlRoot.setRadius(holder.itemView.resources.getDimensionPixelSize(R.dimen.dp_5))
        holder.itemView.findViewById<TextView>(R.id.tv_bank_card_name).text = item.bankName
        holder.itemView.findViewById<TextView>(R.id.tv_bank_card_number).text = item.bankCardNumber
    }
}
