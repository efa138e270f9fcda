package com.evbetor.baselib.base.rv

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of `space` pixels between the cells of a grid (none along the outer edges), filled
 * with `color`. A list that is not a grid counts as one column.
 */
class RecycleGridDivider(private val space: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // Each cell gives up the same total width, so all columns stay equally wide.
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        outRect.top = if (position >= spanCount) space else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val bounds = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            c.save()
            c.clipOutRectCompat(child)
            c.drawRect(bounds, paint)
            c.restore()
        }
    }

    @Suppress("DEPRECATION")
    private fun Canvas.clipOutRectCompat(child: View) {
        clipRect(
            child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat(),
            android.graphics.Region.Op.DIFFERENCE
        )
    }
}
