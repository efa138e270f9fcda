package com.evbetor.baselib.util

import android.util.Log

/**
 * Logcat output under the caller's tag. A null message is logged as "null".
 */
object LogUtil {

    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }
}
