/*
 * Lists check points numbered from 1 with their name and material text. Each row has a precautions
 * button that opens WebTitleActivity on a page address built from the user's access token, the row
 * position, the item's corpSocialCreditCode, and a sign type derived from the businessType given
 * to the constructor.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.content.Intent
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.model.entity.Point
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity

class CheckPointAdapter(private val businessType: String?) :
    BaseQuickAdapter<Point, BaseViewHolder>(R.layout.item_check_point) {

    override fun convert(holder: BaseViewHolder, item: Point) {
        // The number shown is the adapter position plus one, so the first row shows 1.
        holder.itemView.findViewById<TextView>(R.id.tv_serial_number).text =
            (holder.absoluteAdapterPosition + 1).toString()
        holder.itemView.findViewById<TextView>(R.id.tv_check_point_name).text = item.pointName
        holder.itemView.findViewById<TextView>(R.id.tv_desc).text = item.material
        holder.itemView.findViewById<com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton>(R.id.btn_precautions)
            .setChangeAlphaWhenPress(true)
        holder.itemView.findViewById<com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton>(R.id.btn_precautions)
            .setOnClickListener {
                // signType is 1 when BusinessHelper.isPurchase accepts businessType and 2
                // otherwise. The token and the position are read when the button is tapped. The
                // index sent is zero-based, while the number shown is one-based.
                val signType = if (BusinessHelper.isPurchase(businessType)) 1 else 2
                val intent = Intent(holder.itemView.context, WebTitleActivity::class.java)
                val url =
                    String.format(
                        "https://dl.app.example/caution/index.html?token=Bearer %s&index=%s&corpSocialCreditCode=%s&signTypes=%s",
                        UserManager.getInstance().user.access_token,
                        holder.absoluteAdapterPosition,
                        item.corpSocialCreditCode,
                        signType
                    )
                intent.putExtra("title", "注意事项")
                intent.putExtra("url", url)
                holder.itemView.context.startActivity(intent)
            }
    }
}
