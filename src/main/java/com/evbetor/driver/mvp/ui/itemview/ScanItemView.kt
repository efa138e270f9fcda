/*
 * Renders a "qrcode" field as a tappable row that opens ScanCodeActivity for a result. The plate
 * number and a credit code are read from the map given at construction. The host activity must be
 * both an AddPoundContract.IPoundView and an AppCompatActivity, because the click handler casts
 * its context to each.
 */
package com.evbetor.driver.mvp.ui.itemview

import android.content.Intent
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.evbetor.baselib.base.rv.BaseItemView
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.AddPoundContract
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.ui.activity.ScanCodeActivity

class ScanItemView(private var position: Int, private var dataMap: Map<String, Any?>?) : BaseItemView<Fields>() {
    override fun getItemLayoutId(): Int {
        return R.layout.item_scan
    }

    override fun isForViewType(item: Fields, position: Int): Boolean {
        return item.fieldType == "qrcode"
    }


    override fun bindViewHolder(holder: BaseViewHolder, itemData: Fields, childPosition: Int) {
        val containerView = holder.itemView
        containerView.findViewById<RelativeLayout>(R.id.rl_qr_code).setOnClickListener {
            val intent = Intent(containerView.context, ScanCodeActivity::class.java)
            intent.putExtra("type", 1)
            // Sends the position passed to the constructor, not the bind position childPosition,
            // so every row bound by one instance reports the same value.
            intent.putExtra("position",position)
            intent.putExtra("plateNum",dataMap!!["carNo"] as String?)
            // The sending side ("con") of the pound screen sends the consigner's credit code, the
            // receiving side the recipient's.
            if ((containerView.context as AddPoundContract.IPoundView).getWayBillH5().noticeType == "con") {
                intent.putExtra("corpSocialCreditCode", dataMap!!["consignerCorpSocialCreditCode"] as String?)
            } else {
                intent.putExtra("corpSocialCreditCode", dataMap!!["recipientCorpSocialCreditCode"]  as String?)
            }


            (containerView.context as AppCompatActivity).startActivityForResult(intent,
                1000
            )
        }

    }
}
