package com.jallalor.arch.common.extensions

import android.widget.EditText

/**
 * Sets the text and puts the cursor after it.
 */
fun EditText.setTextAndSelectEnd(text: CharSequence?) {
    setText(text)
    setSelection(this.text.length)
}
