package com.brabevel.yesdk.comm.core.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brabevel.yesdk.R

/**
 * A dialog of a fixed size in px holding one ad view, with a close button on top.
 */
class YYUniversalDialog(context: Activity, width: Int, height: Int) :
    Dialog(context, R.style.yy_Normal_dialog_style) {

    private val container = FrameLayout(context)
    private var closeListener: IMBInterstitialListener? = null

    fun interface IMBInterstitialListener {
        fun onClose()
    }

    init {
        val close = TextView(context)
        close.setText(R.string.yy_str_close)
        close.setOnClickListener {
            dismiss()
            closeListener?.onClose()
        }
        container.addView(close, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(container, ViewGroup.LayoutParams(width, height))
        setCancelable(false)
    }

    fun setCloseClickListener(listener: IMBInterstitialListener) {
        closeListener = listener
    }

    /**
     * The ad goes under the close button.
     */
    fun setAdView(view: View) {
        container.addView(view, 0)
    }
}
