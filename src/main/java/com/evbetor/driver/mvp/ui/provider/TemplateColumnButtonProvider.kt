/*
 * Binds a form-template node of view type 2009 that shows a Fields' columnButtonList as
 * equal-width buttons in one horizontal row. On each bind the old button views are removed and one
 * view is inflated per entry, so the row mirrors the current list. Touching a button posts a map
 * to the default EventBus carrying the event name columnButton, the button's index and the node,
 * and subscribers act on it.
 */
package com.evbetor.driver.mvp.ui.provider

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields

import kotlinx.android.synthetic.main.item_template_column_button.view.ll_add_column_button

import org.greenrobot.eventbus.EventBus

/**
 * 列排按钮
 */
class TemplateColumnButtonProvider : BaseNodeProvider() {

    override val layoutId: Int get() {
        return R.layout.item_template_column_button
    }

    override val itemViewType: Int get() {
        return 2009
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        helper.itemView.apply {

            val data = item as Fields

            // Recycled holders keep their child views, so they are cleared first; without this,
            // buttons from earlier binds would pile up.
            ll_add_column_button.removeAllViews()

            // columnButtonList is asserted non-null, so a Fields bound to this type without it
            // throws NullPointerException.
            for (i in 0 until data.columnButtonList!!.size) {

                val button = data.columnButtonList!![i]

                val columnButtonView = LayoutInflater.from(context).inflate(
                    R.layout.item_column_button,
                    ll_add_column_button, false
                )
                // Width 0 with weight 1 splits the row evenly; for example, three buttons each
                // take a third of the width, all at dp_50 height.
                columnButtonView.layoutParams = LinearLayout.LayoutParams(
                    0,
                    resources.getDimensionPixelSize(R.dimen.dp_50), 1f
                )

                columnButtonView.findViewById<ImageView>(R.id.column_iv_img)
                    .setImageResource(button.btnImage)
                columnButtonView.findViewById<TextView>(R.id.column_tv_name).text = button.btnName

                // Only the last button's divider is hidden, so separator lines appear only between
                // buttons.
                if (i == data.columnButtonList!!.size - 1) {
                    columnButtonView.findViewById<View>(R.id.column_view_line).visibility =
                        View.GONE
                }

                // The listener runs for each MotionEvent the view receives, not only for a
                // completed tap, and posts a map each time. Returning false leaves the event
                // unconsumed, so the view's own touch handling still runs.
                columnButtonView.findViewById<RelativeLayout>(R.id.column_rl_button)
                    .setOnTouchListener { _: View, event: MotionEvent ->
                        val columnEventMap = HashMap<String, Any>()
                        columnEventMap["event"] = "columnButton"
                        // i is captured per loop iteration, so each listener reports its own
                        // button's index.
                        columnEventMap["position"] = i
                        columnEventMap["data"] = item
                        EventBus.getDefault().post(columnEventMap)
                        false
                    }

                ll_add_column_button.addView(columnButtonView)

            }

        }
    }
}
