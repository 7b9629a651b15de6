/*
 * Builds styled text. highlight colors every case-insensitive match of a keyword, and each
 * extension copies a CharSequence into a SpannableString with one span covering its whole length.
 */
package com.jallalor.arch.common.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View

/**
 * Colors every occurrence of keyword in text, ignoring case.
 */
fun highlight(text: String?, keyword: String?, color: Int): CharSequence {
    val source = text ?: ""
    val spannable = SpannableString(source)
    // Without this check, an empty keyword would match at index 0 and the loop would never
    // advance.
    if (keyword.isNullOrEmpty()) return spannable
    var start = source.indexOf(keyword, ignoreCase = true)
    while (start >= 0) {
        spannable.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The search restarts past the end of the last match, so matches never overlap: keyword
        // "aa" in "aaa" colors only 0..2.
        start = source.indexOf(keyword, start + keyword.length, ignoreCase = true)
    }
    return spannable
}

fun CharSequence.foregroundColor(color: Int): SpannableString = withSpan(ForegroundColorSpan(color))

fun CharSequence.backgroundColor(color: Int): SpannableString = withSpan(BackgroundColorSpan(color))

fun CharSequence.absoluteSize(size: Int): SpannableString = withSpan(AbsoluteSizeSpan(size))

fun CharSequence.strikethrough(): SpannableString = withSpan(StrikethroughSpan())

fun CharSequence.clickable(onClick: () -> Unit): SpannableString = withSpan(object : ClickableSpan() {
    // The span's click calls the lambda and ignores the clicked widget.
    override fun onClick(widget: View) = onClick()
})

/**
 * A copy of the text, with the spans it had, and what over the whole of it.
 */
private fun CharSequence.withSpan(what: Any): SpannableString = SpannableString(this).apply {
    setSpan(what, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
