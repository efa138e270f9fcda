/*
 * Shows a custom keyboard at the bottom of the screen in place of the system input method, typing
 * into the given EditText. show() makes the window full width with no dim, moves the cursor to the
 * end of the text, then connects KeyboardUtil to the keyboard view and swaps the system keyboard
 * for the custom one. dismiss() restores the system input method before closing.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import com.evbetor.baselib.util.KeyboardUtil
import com.evbetor.driver.R

class PlateKeyboardDialog constructor(private val mActivity: Activity,
                                      private val editText: EditText)
    : Dialog(mActivity, R.style.transparent_dialog) {

    private var keyboardUtil: KeyboardUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_plate_keyboard)
        window!!.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun show() {
        super.show()
        window?.setGravity(Gravity.BOTTOM)
        val attributes = window?.attributes
        attributes?.dimAmount = 0.0f
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = attributes
        editText.setSelection(editText.text.length)
        // A new KeyboardUtil is created on each show, since keyboard_view exists only after
        // super.show().
        keyboardUtil = KeyboardUtil(mActivity, findViewById(R.id.keyboard_view), editText)
        //隐藏系统键盘 显示自定义键盘
        keyboardUtil?.hideSoftInputMethod()
        keyboardUtil?.showKeyboard()
    }

    override fun dismiss() {
        keyboardUtil?.showSoftInputMethod()
        super.dismiss()
    }
}
