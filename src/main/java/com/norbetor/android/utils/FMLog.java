/*
 * Thin wrappers over android.util.Log: le, lw and i log under the caller's tag, while li always
 * uses the fixed tag FMLog.
 */
package com.norbetor.android.utils;

import android.util.Log;

/**
 * Logging of the map pieces.
 */
public class FMLog {

    private static final String TAG = "FMLog";

    public static void le(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void lw(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void li(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
