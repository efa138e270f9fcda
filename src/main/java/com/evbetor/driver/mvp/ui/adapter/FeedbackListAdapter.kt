/*
 * Binds each Feedback entry of the user's feedback list to the item_mine_feedback layout in the
 * quick-adapter convert callback. Each row gets a corner radius, a press fade on the view button,
 * its creation date and title, and a status label chosen from the replied flag.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Feedback

class FeedbackListAdapter : BaseQuickAdapter<Feedback, BaseViewHolder>(R.layout.item_mine_feedback, null) {
    override fun convert(
        holder: BaseViewHolder,
        item: Feedback
    ) {
        holder.itemView.run {
            findViewById<QMUILinearLayout>(R.id.ll_root).radius =
                resources.getDimensionPixelSize(R.dimen.dp_10)
            findViewById<QMUIRoundButton>(R.id.btn_see).setChangeAlphaWhenPress(true)
            findViewById<TextView>(R.id.tv_date).text = item.gmtCreate
            findViewById<TextView>(R.id.tv_content).text = item.title
            // Only a replied value of 1 counts as answered, and any other value gets the red
            // unanswered label. Both branches set the text and the colour, so a recycled row never
            // keeps the previous item's status.
            if (item.replied == 1) {
                findViewById<TextView>(R.id.tv_status).text = "已回复"
                findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_4DBA9C
                    )
                )
            } else {
                findViewById<TextView>(R.id.tv_status).text = "未回复"
                findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_red
                    )
                )
            }
        }
    }
}
