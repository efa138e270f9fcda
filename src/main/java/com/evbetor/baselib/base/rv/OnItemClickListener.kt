package com.evbetor.baselib.base.rv

import android.view.View

/**
 * Row click of RvBaseAdapter: the row's holder, the clicked view and the row's layout position.
 */
fun interface OnItemClickListener {
    fun onItemClick(holder: BaseViewHolder, view: View, position: Int)
}
