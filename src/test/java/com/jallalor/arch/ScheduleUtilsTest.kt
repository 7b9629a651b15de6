package com.jallalor.arch

import android.os.Looper
import com.jallalor.arch.common.extensions.debounce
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
        repeat(5) { debounce("burst", 100) { runs++ } }
        settle(400)
        assertEquals(1, runs)
        // after it fired, the next call starts afresh
        debounce("burst", 100) { runs++ }
        settle(400)
        assertEquals(2, runs)
    }
}
