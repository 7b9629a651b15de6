package com.jallalor.arch.ui.widget

import android.content.Context
import android.util.AttributeSet

/**
 * A round image: a RoundImageView whose radius is half its shorter side.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RoundImageView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        radius = minOf(w, h) / 2
    }
}
