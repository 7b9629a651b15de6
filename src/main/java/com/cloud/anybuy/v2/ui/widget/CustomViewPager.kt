/*
 * A ViewPager whose swiping can be switched off. While noScroll is true, both touch methods return
 * false, so the pager neither intercepts nor handles drags.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 自定义可禁止滑动的ViewPager
 */
class CustomViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Starts true, so swiping stays off until a caller sets it to false.
     */
    var noScroll = true


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (noScroll) return false else return super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (noScroll) {
            return false
        } else {
            return super.onInterceptTouchEvent(ev)
        }
    }


}
