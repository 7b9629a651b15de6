package com.jallalor.arch.common.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Colors every occurrence of keyword in text, ignoring case.
 */
fun highlight(text: String?, keyword: String?, color: Int): CharSequence {
    val source = text ?: ""
    val spannable = SpannableString(source)
    if (keyword.isNullOrEmpty()) return spannable
    var start = source.indexOf(keyword, ignoreCase = true)
    while (start >= 0) {
        spannable.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = source.indexOf(keyword, start + keyword.length, ignoreCase = true)
    }
    return spannable
}
