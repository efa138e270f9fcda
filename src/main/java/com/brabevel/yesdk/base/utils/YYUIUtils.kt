package com.brabevel.yesdk.base.utils

import android.content.Context

/**
 * Sizes in px of the screen area the app's windows can fill.
 */
object YYUIUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
