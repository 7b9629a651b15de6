/*
 * Exercises PayManager.pay for WeChat (type 1) and Alipay (type 2). payWithAlipay polls with
 * main-looper idling until exactly one listener callback arrives. hear() records each callback and
 * whether it ran on the main looper. The tests check the callback, the toast, and that Alipay
 * answers come back on the main thread.
 */
package com.cloud.pay

import android.app.Activity
import android.os.Looper
import com.alipay.sdk.app.PayTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayManagerTest {

    private val heard = ArrayList<String>()
    /**
     * Stays true only while every callback so far has run on the main looper.
     */
    private var onMainThread = true
    // held here: PayManager keeps only a weak reference
    private val listener = object : PayListener {
        override fun onSuccess() = hear("success")
        override fun onCancel() = hear("cancel")
        override fun onFailure() = hear("failure")
    }

    private fun hear(what: String) {
        heard.add(what)
        onMainThread = onMainThread && Looper.myLooper() == Looper.getMainLooper()
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Pays with Alipay (on PayManager's own thread) and idles the main looper until the answer is heard. */
    private fun payWithAlipay(payInfo: String): String {
        heard.clear()
        PayManager.pay(activity, 2, payInfo, listener)
        // Waits up to 5 s, idling the main looper every 10 ms so a callback posted from
        // PayManager's thread can run; exactly one answer must come.
        val end = System.currentTimeMillis() + 5000
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, heard.size)
        return heard[0]
    }

    @After
    fun unpaid() = PayTask.setPaid(false)

    @Test
    fun weChatNotInstalledShowsTheInstallPrompt() {
        // With no WeChat client, only the install toast shows and no callback fires.
        PayManager.pay(activity, 1, """{"appId":"wx1","prepayId":"p1"}""", listener)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertTrue(heard.isEmpty())
    }

    @Test
    fun alipayIsCancelledUnlessATestPays() {
        // With the flag unpaid, Alipay reports a cancel and toasts 取消.
        assertEquals("cancel", payWithAlipay("app_id=1&biz_content=order1"))
        assertEquals("取消", ShadowToast.getTextOfLatestToast())

        PayTask.setPaid(true)
        assertEquals("success", payWithAlipay("app_id=1&biz_content=order1"))
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertTrue(onMainThread)
    }

    @Test
    fun anyOtherAlipayStatusIsAFailure() {
        PayTask.setPaid(true)
        // no order info: Alipay answers 4000
        assertEquals("failure", payWithAlipay(""))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
    }
}
