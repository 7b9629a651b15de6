package com.jallalor.arch.ui.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A NestedScrollView that scrolls only while needScroll is true; otherwise touches go to its
 * children, such as a list inside it.
 */
class EnableNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {

    var needScroll: Boolean = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = needScroll && super.onInterceptTouchEvent(ev)
}
