/*
 * Tests the keyed debounce and throttleFirst2 helpers, each called with a key, a time in
 * milliseconds and a block. settle sleeps in real time and then idles the main looper, so that a
 * block posted there gets to run.
 */
package com.jallalor.arch

import android.os.Looper
import com.jallalor.arch.common.extensions.debounce
import com.jallalor.arch.common.extensions.throttleFirst2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScheduleUtilsTest {

    private fun settle(millis: Long) {
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun debounceRunsABurstOnce() {
        var runs = 0
        // Five calls under the same key within 100 ms collapse into a single run.
        repeat(5) { debounce("burst", 100) { runs++ } }
        settle(400)
        assertEquals(1, runs)
        // after it fired, the next call starts afresh
        debounce("burst", 100) { runs++ }
        settle(400)
        assertEquals(2, runs)
    }

    @Test
    fun throttleFirst2RunsTheFirstOfCallsWithinTheInterval() {
        var runs = 0
        throttleFirst2("tap", 300) { runs++ }
        settle(50)
        // This call comes 50 ms after the first, inside the 300 ms interval, so it is dropped.
        throttleFirst2("tap", 300) { runs++ }
        settle(50)
        assertEquals(1, runs)
        // once the interval has passed, a call runs again
        settle(400)
        // 50 + 50 + 400 = 500 ms have passed since the first call, which is more than 300, so this
        // call runs.
        throttleFirst2("tap", 300) { runs++ }
        settle(50)
        assertEquals(2, runs)
    }
}
