/*
 * Turns off a RecyclerView's overscroll glow and vertical scrollbar, and leaves the horizontal
 * scrollbar as it is.
 */
@file:JvmName("RecyclerViewUtils")

package com.jallalor.arch.common.extensions

import android.support.v7.widget.RecyclerView
import android.view.View

fun RecyclerView.hideScrollIndicators() {
    overScrollMode = View.OVER_SCROLL_NEVER
    isVerticalScrollBarEnabled = false
}
