package com.jallalor.arch.common.extensions

import android.view.Gravity
import android.widget.EditText
import com.jallalor.arch.common.filter.DoubleRangeInputFilter

/**
 * Sets the text and puts the cursor after it.
 */
fun EditText.setTextAndSelectEnd(text: CharSequence?) {
    setText(text)
    setSelection(this.text.length)
}

/**
 * Only numbers from min to max with at most the given decimals can be typed.
 */
fun EditText.restrictDecimalRange(min: Double, max: Double, decimals: Int) {
    filters = arrayOf(DoubleRangeInputFilter(min, max, decimals))
}

fun EditText.applyRightGravityStyle() {
    gravity = Gravity.END or Gravity.CENTER_VERTICAL
}
