/*
 * Writes SDK log lines through android.util.Log under one fixed tag, with a second tag used only
 * by m. It also formats platform messages by mapping a platform number to a short label.
 */
package com.brabevel.yesdk.utils

import android.util.Log

internal class UELogger {

    companion object {
        /**
         * The trailing space is part of the tag string.
         */
        private const val TAG = "UEAds "
        private const val MsgTAG = "UEAd_Msg "

        fun i(msg: String) {
            Log.i(TAG, msg)
        }

        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        fun e(msg: String) {
            Log.e(TAG, msg)
        }

        fun w(msg: String) {
            Log.w(TAG, msg)
        }

        fun m(msg: String) {
            Log.d(MsgTAG, msg)
        }

        fun shownPlatform(adTag: String, platform: Int) {
            Log.i(TAG, "$adTag Present Module-${getPlatformStr(platform)}")
        }

        fun platformErrorMsg(adTag: String, platform: Int, code: Int?, msg: String?) {
            Log.w(TAG, "$adTag Module-${getPlatformStr(platform)}:$code msg: $msg")
        }

        private fun getPlatformStr(platform: Int): String {
            // Any number not listed, such as 3 or 5, gives "Unknown".
            return when (platform) {
                1 -> "C"
                2 -> "Gdt"
                4 -> "Bd"
                9 -> "KS"
                6 -> "YY"
                10 -> "YYStore"
                11 -> "YYAppStore"
                else -> "Unknown"
            }
        }

        /**
         * A null throwable falls back to the plain two-argument call, so no stack trace is
         * printed; w below does the same.
         */
        fun e(msg: String, e: Throwable?) {
            e?.let {
                Log.e(TAG, msg, e)
            } ?: run {
                Log.e(TAG, msg)
            }
        }

        fun w(msg: String, e: Throwable?) {
            e?.let {
                Log.w(TAG, msg, e)
            } ?: run {
                Log.w(TAG, msg)
            }
        }
    }
}
