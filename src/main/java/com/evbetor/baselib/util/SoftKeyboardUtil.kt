package com.evbetor.baselib.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the system soft keyboard.
 */
object SoftKeyboardUtil {

    /**
     * Hides the keyboard of the activity's focused view, or of its window when nothing has focus.
     * A null activity is ignored.
     */
    fun hideSoftInput(activity: Activity?) {
        if (activity == null) return
        val view = activity.currentFocus ?: activity.window.decorView
        hideSoftInput(view, activity)
    }

    fun hideSoftInput(view: View?, context: Context?) {
        if (view == null || context == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
