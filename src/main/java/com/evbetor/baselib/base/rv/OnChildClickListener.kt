package com.evbetor.baselib.base.rv

import android.view.View

/**
 * Click on a view inside a row of RvBaseAdapter; subclasses report it through childClickListener.
 */
fun interface OnChildClickListener {
    fun onChildClick(holder: BaseViewHolder, view: View, position: Int)
}
