package com.brabevel.yesdk.base.utils

import android.content.Context

object DensityUtil {
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
