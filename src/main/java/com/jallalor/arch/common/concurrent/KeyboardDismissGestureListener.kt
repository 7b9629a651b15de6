/*
 * Hides the soft keyboard when a tap lands outside the focused EditText. Touch events passed to
 * handleTouchEvent go to a GestureDetector bound to this listener. Only onSingleTapUp acts, and
 * each Boolean callback returns false, so no gesture is claimed as consumed.
 */
package com.jallalor.arch.common.concurrent

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.EditText
import com.jallalor.arch.common.extensions.hideSoftInput
import com.jallalor.arch.common.extensions.isTouchInside

class KeyboardDismissGestureListener(private val activity: Activity) : GestureDetector.OnGestureListener {

    private val detector = GestureDetector(activity, this)

    fun handleTouchEvent(e: MotionEvent) {
        detector.onTouchEvent(e)
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val focus = activity.currentFocus
        // Taps inside the focused field do nothing, so the keyboard stays open while the user
        // types.
        if (focus != null
                && focus is EditText
                && !focus.isTouchInside(e)) {
            focus.hideSoftInput()
        }
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {

    }
}
