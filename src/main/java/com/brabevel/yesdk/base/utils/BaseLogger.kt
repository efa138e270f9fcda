/*
 * Sends messages to Android's Log under one fixed tag through static helpers. The error and
 * warning overloads that take a Throwable use the message-only Log call when it is null.
 */
package com.brabevel.yesdk.base.utils

import android.util.Log

class BaseLogger {

    companion object {
        private val TAG = "Foundation_UEA"

        fun i(msg: String) {
            Log.i(TAG, msg)
        }

        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        fun e(msg: String, th: Throwable?) {
            if (th == null) {
                Log.e(TAG, msg)
            } else {
                Log.e(TAG, msg, th)
            }
        }

        fun e(msg: String) {
            Log.e(TAG, msg)
        }

        fun w(msg: String, th: Throwable?) {
            if (th == null) {
                Log.w(TAG, msg)
            } else {
                Log.w(TAG, msg, th)
            }
        }
        fun w(msg: String) {
            Log.w(TAG, msg)
        }
    }
}
