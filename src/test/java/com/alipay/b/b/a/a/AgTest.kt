/*
 * Checks ag through a fake transport: Sums calls pass through a dynamic proxy into ag on a worker
 * thread, and the transport records each operation name with its call id and answers the sum of
 * the arguments.
 */
package com.alipay.b.b.a.a

import com.alipay.d.a.a.a.a_2
import com.alipay.d.a.a.a.b_2
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AgTest {

    interface Sums {
        @a_2(a = "sums.add")
        fun add(a: Int, b: Int): Int

        @a_2(a = "sums.forget")
        @b_2
        fun forget(a: Int): Int?
    }

    /**
     * JUnit builds a new instance for each test, so this list holds only that test's calls.
     */
    private val sent = ArrayList<String>()

    /** A transport that answers the sum of the request's arguments; "down" while broken. */
    private fun transport(down: Boolean = false) = object : ae() {
        override fun a(operationType: String, request: ByteArray): ByteArray {
            if (down) throw IOException("no network")
            val call = JsonParser().parse(String(request)).asJsonObject
            sent.add(operationType + "#" + call["id"].asInt)
            // For add(2, 3) the request's data array [2, 3] sums to 5, which goes back as the
            // bytes of "5".
            return call["requestData"].asJsonArray.sumBy { it.asInt }.toString().toByteArray()
        }
    }

    /** Calls through a proxy, as ag's caller does, off the main thread as ag demands. */
    private fun <T> call(invoker: ag, block: (Sums) -> T): T {
        val sums = Proxy.newProxyInstance(Sums::class.java.classLoader, arrayOf(Sums::class.java)) { _, m, args ->
            invoker.a(m, args)
        } as Sums
        // Each call runs on a fresh single-thread executor and get() waits for it, so an exception
        // thrown inside reaches the caller wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit<T> { block(sums) }.get()
    }

    @Test
    fun invokesThroughTheTransportAndDecodesTheAnswer() {
        val invoker = ag(transport())
        assertEquals(5, call(invoker) { it.add(2, 3) })
        // The transport answers 7 for forget(7), yet the test expects null.
        assertNull(call(invoker) { it.forget(7) })
        assertEquals(listOf("sums.add#1", "sums.forget#2"), sent)
    }

    @Test
    fun aFailedCallNamesItsOperationAndTheMainThreadIsRefused() {
        try {
            call(ag(transport(down = true))) { it.add(1, 1) }
            fail()
        } catch (e: java.util.concurrent.ExecutionException) {
            assertEquals("sums.add", (e.cause as c_2).operationType)
        }
        try {
            // This call runs directly on the test thread, which Robolectric runs as the main
            // thread.
            ag(transport()).a(Sums::class.java.getMethod("add", Int::class.java, Int::class.java), arrayOf(1, 1))
            fail()
        } catch (expected: IllegalThreadStateException) {
        }
    }
}
