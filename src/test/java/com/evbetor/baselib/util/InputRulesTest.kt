/*
 * Robolectric tests of RegxUtil's phone, id-number and plate checks and of CashierInputFilter,
 * driven by a helper that replays typing at a field's end.
 */
package com.evbetor.baselib.util

import android.text.SpannableStringBuilder
import com.evbetor.baselib.base.BaseApp
import com.evbetor.baselib.widget.CashierInputFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The form rules of template fields: format checks and the number input filter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class InputRulesTest {

    @Test
    fun formatChecksAcceptOnlyWellFormedValues() {
        // A null phone gives false rather than throwing; a 10-digit number and one starting "12"
        // both fail.
        val phones = listOf("13800138000", "12800138000", "1380013800", null).map(RegxUtil::isPhone)
        val ids = listOf("11010519491231002X", "110105194913310021", "110105491231002", "1101051949")
            .map(RegxUtil::isIdNum)
        val plates = listOf("京A12345", "粤BD12345", "鲁C1234挂", "A123456", "京I12345").map(RegxUtil::isPlateNum)
        assertEquals(listOf(true, false, false, false), phones)
        // The 15-digit form passes, while the 10-digit prefix and an 18-digit number with
        // different date digits fail.
        assertEquals(listOf(true, false, true, false), ids)
        assertEquals(listOf(true, true, true, false, false), plates)
    }

    /** The field text after typing `typed` at its end. */
    private fun CashierInputFilter.type(field: String, typed: String): String {
        val dest = SpannableStringBuilder(field)
        // Inserting at dstart = dend = field length mimics typing at the end; a null result keeps
        // the typed text unchanged.
        val kept = filter(typed, 0, typed.length, dest, field.length, field.length)
        return field + (kept ?: typed)
    }

    @Test
    fun numberFilterKeepsAPlainDecimalWithinItsLimits() {
        // With a maximum of 100 and two decimals: "12.34" plus "5" stays "12.34", "10" plus "0"
        // gives the allowed "100", "10" plus "1" would exceed 100 and stays "10", and "0" plus "7"
        // stays "0".
        val filter = CashierInputFilter().apply { maxValue = 100L; pointerLength = 2 }
        assertEquals(
            listOf("12.3", "12.34", "12.34", "100", "10", "0.5", "0", "1", "1"),
            listOf(
                filter.type("12", ".3"), filter.type("12.3", "4"), filter.type("12.34", "5"),
                filter.type("10", "0"), filter.type("10", "1"), filter.type("0", ".5"),
                filter.type("0", "7"), filter.type("1", ".."), filter.type("1", "a")
            )
        )
        // In text mode with noSpaces, typing "b c" keeps only "bc".
        val text = CashierInputFilter().apply { noSpaces = true; isText(true) }
        assertEquals("abc", text.type("a", "b c"))
    }
}
