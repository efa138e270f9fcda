package com.evbetor.baselib.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter of template fields. In number mode (the default) the field holds a plain decimal:
 * digits and one point, no leading point, no leading zero before another digit, at most
 * pointerLength decimals and no value above maxValue. In text mode (isText(true)) anything goes,
 * except whitespace when noSpaces is set. An insertion that would break a rule is dropped.
 */
class CashierInputFilter : InputFilter {

    var noSpaces = false
    var maxValue = Long.MAX_VALUE
    var pointerLength = Int.MAX_VALUE
    private var text = false

    fun isText(isText: Boolean) {
        text = isText
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        if (text) {
            return if (noSpaces && input.any { it.isWhitespace() }) input.filterNot { it.isWhitespace() } else null
        }
        // Deleting is always allowed, so a field can be cleared whatever it holds.
        if (input.isEmpty()) return null
        val result = dest.substring(0, dstart) + input + dest.substring(dend)
        val point = result.indexOf('.')
        val valid = result.all { it.isDigit() || it == '.' }
                && point != 0
                && result.count { it == '.' } <= 1
                && !(result.length > 1 && result[0] == '0' && result[1] != '.')
                && (point < 0 || result.length - point - 1 <= pointerLength)
                && result.toBigDecimal() <= maxValue.toBigDecimal()
        return if (valid) null else dest.subSequence(dstart, dend)
    }
}
