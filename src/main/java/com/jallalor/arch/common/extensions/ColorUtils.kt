/*
 * Color helpers that scale a color toward black, class a color as dark by weighted brightness, and
 * read the theme's primary-dark color.
 */
@file:JvmName("ColorUtils")

package com.jallalor.arch.common.extensions

import android.content.Context
import android.graphics.Color
import android.support.v7.appcompat.R
import android.util.TypedValue

fun darken(color: Int): Int {
    // Each channel is multiplied by 0.8 and floored, so 200 becomes 160, and Color.rgb makes the
    // result fully opaque.
    val red = Math.floor(Color.red(color) * 0.80).toInt()
    val green = Math.floor(Color.green(color) * 0.80).toInt()
    val blue = Math.floor(Color.blue(color) * 0.80).toInt()
    return Color.rgb(red, green, blue)
}

fun isDark(color: Int): Boolean {
    val red = 0.299 * Color.red(color)
    val green = 0.587 * Color.green(color)
    val blue = 0.114 * Color.blue(color)

    // The weighted sum runs from 0 to 255: pure red gives about 76, so it counts as dark, while
    // white gives 255.
    if (red + green + blue < 192) {
        return true
    } else {
        return false
    }
}

/**
 * The theme's colorPrimaryDark, or 0 when the theme has none.
 */
fun getColorPrimaryDark(context: Context): Int {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(R.attr.colorPrimaryDark, value, true)) value.data else 0
}
