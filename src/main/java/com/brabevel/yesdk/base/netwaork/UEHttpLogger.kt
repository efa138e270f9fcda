/*
 * Static-style wrappers that write each message to the Android log at the matching level, all
 * under one fixed tag.
 */
package com.brabevel.yesdk.base.netwaork

import android.util.Log

class UEHttpLogger {
    companion object {
        private const val TAG = "HttpUtils_UEA"
        fun i(msg: String) {
            Log.i(TAG, msg)
        }

        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        fun w(msg: String) {
            Log.w(TAG, msg)
        }

        fun e(msg: String) {
            Log.e(TAG, msg)
        }
    }
}
