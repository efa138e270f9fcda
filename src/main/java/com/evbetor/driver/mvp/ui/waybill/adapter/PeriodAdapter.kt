/*
 * Binds each Period into an item_period row. The appointment start and end times form the date
 * label, and the remaining count decides whether the row is greyed out or drawn in its active
 * colours. The reserve button's background follows the same choice.
 */
package com.evbetor.driver.mvp.ui.waybill.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Period
import kotlinx.android.synthetic.main.item_period.view.*

class PeriodAdapter : BaseQuickAdapter<Period, BaseViewHolder>(R.layout.item_period, null) {

    // Every bind sets all colours in both branches, because rows are recycled and a full row's
    // grey would otherwise carry over to an open one.
    override fun convert(holder: BaseViewHolder, item: Period) {
        holder.itemView.apply {
            rl_root.radius = resources.getDimensionPixelSize(R.dimen.dp_10)
            btn_reserve.setChangeAlphaWhenPress(true)

            // Shows only the first five characters of each time, e.g. "08:30:00" becomes "08:30".
            tv_date.text = "${item.appointmentStartTime?.take(5) ?: ""} - ${item.appointmentEndTime?.take(5) ?: ""}"
            // The count is checked as text, not as a number: null, an empty string or exactly "0"
            // mean full, and any other value such as "3" is shown as "剩余:3".
            if (item.canAppointmentNum.isNullOrEmpty() || item.canAppointmentNum == "0") {
                /**
                 * 已约满
                 */
                tv_number.text = "剩余:0"
                tv_date.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                tv_number.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                // The cast needs btn_reserve's background to be a QMUIRoundButtonDrawable, or it
                // throws ClassCastException.
                val qmuiRoundButtonDrawable = btn_reserve.background as QMUIRoundButtonDrawable
                qmuiRoundButtonDrawable.setBgData(resources.getColorStateList(R.color.color_999999))
            } else {
                tv_number.text = "剩余:${item.canAppointmentNum}"
                tv_date.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
                tv_number.setTextColor(ContextCompat.getColor(context, R.color.color_2861B9))
                val qmuiRoundButtonDrawable = btn_reserve.background as QMUIRoundButtonDrawable
                qmuiRoundButtonDrawable.setBgData(resources.getColorStateList(R.color.color_main))
            }
        }
    }
}
