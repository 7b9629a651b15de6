/*
 * Extension helpers on View: hiding and showing the soft keyboard through InputMethodManager,
 * testing whether a touch falls inside the view's window bounds, debouncing clicks with RxBinding,
 * and reading the view's top on screen.
 */
package com.jallalor.arch.common.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

fun View.hideSoftInput() {
    try {
        // If context is null or the service is not an InputMethodManager, the cast throws and the
        // catch below swallows it.
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun View.showSoftInput2() {
    try {
        // Focus comes first so the forced keyboard attaches to this view.
        requestFocus()
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(
            this,
            InputMethodManager.SHOW_FORCED
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun View.isTouchInside(event: MotionEvent): Boolean {
    val location = intArrayOf(0, 0)
    this.getLocationInWindow(location)
    val x = location[0]
    val y = location[1]
    // The event must carry window coordinates, not view-local ones. Bounds are strict: with the
    // view at x 100 and width 50, x 100 and x 150 fall outside and 101 falls inside.
    return event.x > x && event.x < x + width &&
            event.y > y && event.y < y + height
}

/**
 * throttleFirst passes the first click and drops any others within 500 ms.
 */
@SuppressLint("CheckResult")
fun View.setThrottledClickListener(listener: (View) -> Unit) {
    // 首先移除可能已存在的点击监听器
    this.setOnClickListener(null)
    
    // 使用RxBinding库实现点击事件节流
    RxView.clicks(this)
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe {
            listener(this)
        }
}

/**
 * 获取View顶部在屏幕上的Y坐标
 * @return Int View顶部在屏幕上的Y坐标
 */
fun View.getLocationOnScreenY(): Int {
    // Index 1 holds y; index 0 holds x.
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    return location[1]
}
