/*
 * Binds a sectioned list of bids: header rows use the layout given to the superclass and show only
 * a header name, and every other row uses item_bid. A single SupplySquare is passed in once, and
 * every row reads it. Its price unit sets the unit text on each bid price. Its showTags decides
 * whether a pending bid offers a re-quote button. Each row's own status picks one of two layouts:
 * a masked plate with a plain price while there is no status, or a full plate with a price, a
 * coloured result label and an action button once a status exists.
 */
package com.evbetor.driver.mvp.ui.source_square.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.SupplySquare

class BiddingQueryAdapter(supplySquare: SupplySquare) : BaseSectionQuickAdapter<SupplySquare, BaseViewHolder>(R.layout.view_header_bidding_query) {

    /**
     * Holds the source shared by all rows; it is set only from the constructor and only read
     * afterwards.
     */
    private var supplySquare: SupplySquare? = supplySquare

    init {
        // Rows that are not section headers inflate item_bid. Headers keep the layout passed to
        // the superclass constructor.
        setNormalLayout(R.layout.item_bid)
    }

    override fun convert(holder: BaseViewHolder, item: SupplySquare) {
        holder.apply {
            val mContext = itemView.context
            val llRoot = getView<QMUILinearLayout>(R.id.ll_root)
            llRoot.radius = mContext.resources.getDimensionPixelSize(R.dimen.dp_5)
            val btnType = getView<QMUIRoundButton>(R.id.btn_type)
            btnType.setChangeAlphaWhenPress(true)
            // The unit comes from the shared source, not the row. "YF" gives 元/方, "YC" 元/车; anything
            // else, including null, gives 元/吨.
            val content: String = when (supplySquare?.priceUnit) { "YF" -> "元/方"; "YC" -> "元/车"; else -> "元/吨" }
            // A missing bid amount shows as "0"; an amount "350" with a null unit gives "350元/吨".
            val unitPrice = item.biddingAmount ?: "0"
            // No status yet: show the masked plate number and the bid only
            if (item.status.isNullOrEmpty()) {
                setGone(R.id.tv_unit_price, true)
                setGone(R.id.tv_result, true)
                setGone(R.id.btn_type, true)
                setGone(R.id.tv_unit_price1, false)
                // Keeps the first two characters and the last one, so "AB12345" becomes "AB****5".
                setText(
                    R.id.tv_plate_num,
                    "${item.carNo?.substring(0, 2)}****${item.carNo?.substring(item.carNo!!.length - 1, item.carNo!!.length)}"
                )
                setText(R.id.tv_unit_price1, "$unitPrice$content")
            } else {
                setGone(R.id.tv_unit_price, false)
                setGone(R.id.tv_result, false)
                setGone(R.id.btn_type, false)
                setGone(R.id.tv_unit_price1, true)
                setText(R.id.tv_plate_num, item.carNo)
                setText(R.id.tv_unit_price, "$unitPrice$content")
                // Only the four listed statuses set a result label and button text. Any other
                // non-empty status sets neither, although the views are still made visible above.
                when (item.status) {
                    "DELETED" -> {
                        setText(R.id.tv_result, "已删除")
                        setTextColor(R.id.tv_result, ContextCompat.getColor(mContext, R.color.color_red))
                        setText(R.id.btn_type, "再来一单")
                    }
                    "WIN" -> {
                        setText(R.id.tv_result, "已中标")
                        setTextColor(R.id.tv_result, ContextCompat.getColor(mContext, R.color.color_4CBA4E))
                        setText(R.id.btn_type, "再来一单")
                    }
                    "USED" -> {
                        setText(R.id.tv_result, "已生成运单")
                        setTextColor(R.id.tv_result, ContextCompat.getColor(mContext, R.color.color_4CBA4E))
                        setText(R.id.btn_type, "再来一单")
                    }
                    "APPLYING" -> {
                        setText(R.id.tv_result, "等待选择")
                        setTextColor(R.id.tv_result, ContextCompat.getColor(mContext, R.color.color_FF9300))
                        // A pending bid can be re-quoted only when the shared source is a bidding
                        // kind. For any other showTags value the button is hidden again.
                        if (supplySquare?.showTags != "BIDDING" && supplySquare?.showTags != "GOODS_BIDDING") {
                            setGone(R.id.btn_type, true)
                        } else {
                            setText(R.id.btn_type, "重新报价")
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Section headers show only the item's headerName in tv_text.
     */
    override fun convertHeader(helper: BaseViewHolder, item: SupplySquare) {
        helper.setText(R.id.tv_text, item.headerName)
    }
}
