/*
 * Checks that WXPayEntryActivity passes WeChat's pay result to the listener given to PayManager
 * and then finishes. A WeChat payment (type 1) is started first to register that listener, then
 * each errCode goes to a fresh entry activity.
 */
package com.cloud.anybuy.wxapi

import android.app.Activity
import com.cloud.pay.PayListener
import com.cloud.pay.PayManager
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    /**
     * Records the callbacks in the order they arrive.
     */
    private val heard = ArrayList<String>()
    private val listener = object : PayListener {
        override fun onSuccess() { heard.add("success") }
        override fun onCancel() { heard.add("cancel") }
        override fun onFailure() { heard.add("failure") }
    }

    @Test
    fun handsTheErrCodeToThePayListenerAndCloses() {
        // the listener of the payment WeChat answers for
        PayManager.pay(Robolectric.buildActivity(Activity::class.java).setup().get(), 1, "{}", listener)

        // 0 maps to success, −2 to cancel, −1 to failure, and −5 to no callback; every entry
        // activity finishes either way.
        for (errCode in listOf(0, -2, -1, -5)) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            entry.onResp(PayResp().apply { this.errCode = errCode })
            assertTrue(entry.isFinishing)
        }
        // -5 (unsupported) calls no one
        assertEquals(listOf("success", "cancel", "failure"), heard)
    }
}
