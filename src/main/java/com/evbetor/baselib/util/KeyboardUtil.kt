package com.evbetor.baselib.util

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.evbetor.baselib.R

/**
 * Plate-number keyboard in a KeyboardView, typing into editText at its cursor. An empty field
 * starts on the province keyboard; after the province it switches to letters and digits. The
 * switch key toggles the two, delete removes the character before the cursor, done hides it.
 */
@Suppress("DEPRECATION")
class KeyboardUtil(
    private val activity: Activity,
    private val keyboardView: KeyboardView,
    private val editText: EditText
) {
    private val provinceKeyboard = Keyboard(activity, R.xml.baselib_keyboard_province)
    private val letterKeyboard = Keyboard(activity, R.xml.baselib_keyboard_letter)

    init {
        keyboardView.isPreviewEnabled = false
        keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onKey(primaryCode: Int, keyCodes: IntArray?) = onKeyPressed(primaryCode)
            override fun onPress(primaryCode: Int) {}
            override fun onRelease(primaryCode: Int) {}
            override fun onText(text: CharSequence?) {}
            override fun swipeLeft() {}
            override fun swipeRight() {}
            override fun swipeDown() {}
            override fun swipeUp() {}
        })
    }

    private fun onKeyPressed(code: Int) {
        val text = editText.text
        val start = editText.selectionStart.coerceAtLeast(0)
        when (code) {
            Keyboard.KEYCODE_DELETE -> if (start > 0) text.delete(start - 1, start)
            Keyboard.KEYCODE_MODE_CHANGE -> keyboardView.keyboard =
                if (keyboardView.keyboard === provinceKeyboard) letterKeyboard else provinceKeyboard
            Keyboard.KEYCODE_DONE -> hideKeyboard()
            else -> text.insert(start, String(Character.toChars(code)))
        }
        if (code == Keyboard.KEYCODE_DELETE || code > 0) keyboardView.keyboard = keyboardForText()
    }

    private fun keyboardForText() = if (editText.text.isEmpty()) provinceKeyboard else letterKeyboard

    fun showKeyboard() {
        keyboardView.keyboard = keyboardForText()
        keyboardView.visibility = View.VISIBLE
    }

    fun hideKeyboard() {
        keyboardView.visibility = View.GONE
    }

    /** Keeps the system keyboard away from editText, so only this keyboard types into it. */
    fun hideSoftInputMethod() {
        editText.showSoftInputOnFocus = false
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** Gives editText back to the system keyboard. */
    fun showSoftInputMethod() {
        editText.showSoftInputOnFocus = true
    }
}
