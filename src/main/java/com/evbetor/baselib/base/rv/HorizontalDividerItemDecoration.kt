/*
 * getItemOffsets reserves space under each row that gets a divider, and onDraw paints the line
 * into that same space. Both decide through hasDivider, so the reserved gap and the drawn line
 * always agree. The Builder defaults to a 1-pixel light gray line with no margin.
 */
package com.evbetor.baselib.base.rv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal line between the rows of a vertical list: `size` pixels high, in `color`, inset by
 * `margin` at both ends. No line follows the last row.
 */
class HorizontalDividerItemDecoration private constructor(builder: Builder) :
    RecyclerView.ItemDecoration() {

    private val size = builder.size
    private val margin = builder.margin
    private val paint = Paint().apply { color = builder.color }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A detached or removed view (NO_POSITION) gets no divider, and neither does the last row.
        // With 5 items, positions 0 to 3 get one and position 4 does not.
        return position != RecyclerView.NO_POSITION && position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) size else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + margin
        // The margin inset is counted inside the list's padding on both sides.
        val right = parent.width - parent.paddingRight - margin
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line starts just below the row and its bottom margin. It moves with the row's
            // translation, so it follows item animations.
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + size).toFloat(), paint)
        }
    }

    class Builder(context: Context) {
        internal var color = Color.LTGRAY
        internal var size = 1
        internal var margin = 0

        fun color(color: Int) = apply { this.color = color }

        fun size(size: Int) = apply { this.size = size }

        fun margin(margin: Int) = apply { this.margin = margin }

        fun build() = HorizontalDividerItemDecoration(this)
    }
}
