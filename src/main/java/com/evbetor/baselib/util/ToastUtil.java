/*
 * Shows custom-layout toasts through the application context. It drops empty messages, the literal
 * text "null", and any message that arrives within 300 ms of the last toast shown. Both methods
 * share oldDate, so a short toast can suppress a long one and the reverse.
 */
package com.evbetor.baselib.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.baselib.R;
import com.evbetor.baselib.base.BaseApp;

/**
 * description：自定义Toast
 */
public class ToastUtil {


    /**
     * Minimum gap, in milliseconds, between two shown toasts.
     */
    private static final long mineTime = 300l;
    private static long oldDate = 0l;

    public static void showShort(String message) {
        long newDate = System.currentTimeMillis();
        if (TextUtils.isEmpty(message) || TextUtils.equals(message, "null")) return;
        // Dropped calls leave oldDate unchanged. For example, a toast at 1000 ms sets oldDate, a
        // call at 1200 ms is dropped because 200 < 300, and one at 1350 ms is shown.
        if ((newDate - oldDate) < mineTime) {
            return;
        }
        oldDate = newDate;
        Toast toast = Toast.makeText(BaseApp.Companion.getContext(), message, Toast.LENGTH_SHORT);
        // The inflated view_toast layout replaces the default toast view, and its tv_content text
        // carries the message.
        View view = LayoutInflater.from(BaseApp.Companion.getContext()).inflate(R.layout.view_toast, null);
        TextView viewById = view.findViewById(R.id.tv_content);
        viewById.setText(message);
        toast.setView(view);
        toast.show();
    }

    public static void showLong(String message) {
        long newDate = System.currentTimeMillis();
        if (TextUtils.isEmpty(message) || TextUtils.equals(message, "null")) return;
        if ((newDate - oldDate) < mineTime) {
            return;
        }
        oldDate = newDate;
        Toast toast = Toast.makeText(BaseApp.Companion.getContext(), message, Toast.LENGTH_LONG);
        View view = LayoutInflater.from(BaseApp.Companion.getContext()).inflate(R.layout.view_toast, null);
        TextView viewById = view.findViewById(R.id.tv_content);
        viewById.setText(message);
        toast.setView(view);
        toast.show();
    }

}
