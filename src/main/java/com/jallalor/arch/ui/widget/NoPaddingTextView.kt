package com.jallalor.arch.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView without the font's extra top and bottom padding, so lines sit tight.
 */
class NoPaddingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        includeFontPadding = false
    }
}
