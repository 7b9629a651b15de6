/*
 * Tests SwipeLayout on its own and inside a list built with SwipeRecyclerArrayAdapter. row builds
 * a 60 px layout whose first child is a 100 px bottom view holding a counting button and whose
 * second child is a full-width surface. swipe fakes a seven-event drag, measured from the layout's
 * right edge, and then lets animations settle. surfaceLeft reads the surface's left edge, which is
 * -100 once the row is fully open. The tests tell a tap from a swipe, check where a tap lands on
 * an open row, and check that in single mode opening one row closes another.
 */
package com.jallalor.swipelayout

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.ui.widget.SwipeRecyclerArrayAdapter
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwipeLayoutTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var buttonClicks = 0

    /** A 60px row: a 100px bottom view holding a button, under a full-width surface. */
    private fun row(context: Context) = SwipeLayout(context).apply {
        // This id matches getSwipeLayoutResourceId, which is how the adapter finds the SwipeLayout
        // in each row.
        id = R.id.swipeLayout
        // Child order matters: the bottom view is child 0 and the surface is child 1, which
        // surfaceLeft reads.
        addView(FrameLayout(context).apply { addView(Button(context).apply { setOnClickListener { buttonClicks++ } }) }, FrameLayout.LayoutParams(100, 60))
        addView(TextView(context), FrameLayout.LayoutParams(-1, 60))
    }

    inner class SwipeRows : SwipeRecyclerArrayAdapter<String>(activity) {
        override fun getSwipeLayoutResourceId(position: Int) = R.id.swipeLayout

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                BaseViewHolder<String>(row(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 60) })
    }

    /**
     * Moving the fake clock forward by a full second gives any open or close animation time to
     * finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Drags the finger across the layout from the right edge less [from] to the right edge less [to]. */
    private fun swipe(layout: View, from: Int, to: Int) {
        val t = SystemClock.uptimeMillis()
        // x runs linearly from width - from at step 0 to width - to at step 5; for example, from =
        // 20 and to = 120 drag 100 px to the left.
        val x = { step: Int -> layout.width - from + (from - to) * step / 5f }
        // Step 0 is the press, steps 1 to 5 are moves, and step 6 lifts the finger at the step-5
        // position because of minOf.
        for (step in 0..6) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 6 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Each event comes 10 ms after the previous one, at y = 30, the middle of the 60 px
            // row.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10L, action, x(minOf(step, 5)), 30f, 0))
        }
        idle()
    }

    private val SwipeLayout.surfaceLeft get() = getChildAt(1).left

    @Test
    fun aRowSwipesOpenToShowItsButtons() {
        var rowClicks = 0
        val row = row(activity).apply { setOnClickListener { rowClicks++ } }
        activity.setContentView(FrameLayout(activity).apply { addView(row, FrameLayout.LayoutParams(-1, 60)) })
        idle()

        // Equal from and to means no movement, so it is a tap: the row's click fires and the
        // covered button does not.
        swipe(row, 40, 40)
        assertEquals(listOf(1, 0), listOf(rowClicks, buttonClicks))
        // A 100 px drag to the left opens the row by the width of the bottom view.
        swipe(row, 20, 120)
        assertEquals(-100, row.surfaceLeft)
        // On the open row, a tap 40 px from the right edge lands on the revealed button and does
        // not click the row.
        swipe(row, 40, 40)
        assertEquals(listOf(1, 1), listOf(rowClicks, buttonClicks))
    }

    @Test
    fun inSingleModeOpeningOneRowClosesTheOtherAndATapReportsTheRow() {
        val rows = SwipeRows()
        rows.addAll(listOf("a", "b"))
        var clicked = -1
        rows.setOnItemClickListener { _, _, position, _ -> clicked = position }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = rows
        }
        activity.setContentView(list)
        idle()
        // The first two attached children are rows a and b.
        val (a, b) = listOf(list.getChildAt(0) as SwipeLayout, list.getChildAt(1) as SwipeLayout)

        swipe(a, 20, 120)
        assertEquals(listOf(-100, 0), listOf(a.surfaceLeft, b.surfaceLeft))
        // Opening b closes a, since only one row may be open in this adapter's mode.
        swipe(b, 20, 120)
        assertEquals(listOf(0, -100), listOf(a.surfaceLeft, b.surfaceLeft))
        // A tap 300 px from the right edge lands on b's surface and reports its adapter position
        // 1.
        swipe(b, 300, 300)
        assertEquals(1, clicked)
    }
}
