package com.jallalor.arch

import android.text.InputFilter
import android.text.SpannedString
import com.jallalor.arch.common.filter.BigDecimalRangeInputFilter
import com.jallalor.arch.common.filter.DoubleRangeInputFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class InputFilterTest {

    /** What the field holds after typing into text at start..end (the cursor, or a selection). */
    private fun InputFilter.type(text: String, typed: String, start: Int = text.length, end: Int = start): String {
        val kept = filter(typed, 0, typed.length, SpannedString(text), start, end)?.toString() ?: typed
        return text.replaceRange(start, end, kept)
    }

    /** The text after typing each character at the end, as a user types a number digit by digit. */
    private fun InputFilter.typeEach(digits: String) = digits.fold("") { text, c -> type(text, c.toString()) }

    private val filters = listOf(DoubleRangeInputFilter(1.0, 50.0, 0), BigDecimalRangeInputFilter(BigDecimal("1"), BigDecimal("50"), 0))

    @Test
    fun typingCountsWhereItGoesInTheText() {
        for (f in filters) {
            // the cursor before the 5: "25"; a selected 5 replaced: "7"
            assertEquals("25", f.type("5", "2", 0))
            assertEquals("7", f.type("5", "7", 0, 1))
            assertEquals("5", f.type("5", "9", 0))   // "95" is over 50
        }
    }

    @Test
    fun aNumberOverTheMinimumIsTypedDigitByDigit() {
        val min10 = listOf(DoubleRangeInputFilter(10.0, 99.0, 0), BigDecimalRangeInputFilter(BigDecimal("10"), BigDecimal("99"), 0))
        for (f in min10) assertEquals("12", f.typeEach("12"))
        // a price from 0.01: its leading 0, but not a 0.00 that no more decimals can raise
        val price = DoubleRangeInputFilter(0.01, 1000000.0, 2)
        assertEquals("0.05", price.typeEach("0.05"))
        assertEquals("0.0", price.typeEach("0.00"))
    }
}
