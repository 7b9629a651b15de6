package com.jallalor.arch

import android.os.Looper
import com.cloud.anybuy.v2.rx.ErrorSubscriber
import com.jallalor.arch.common.exception.MessageException
import com.jallalor.arch.common.exception.NetworkErrorException
import com.jallalor.arch.common.exception.TokenErrorException
import com.jallalor.arch.common.retry.RetryConfig
import com.jallalor.arch.net.result.ApiResult
import com.jallalor.arch.net.token.TokenErrorEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class RxResultHandlerTest {

    class Result(private val code: String, private val msg: String = "") : ApiResult {
        override fun isSuccess() = code == "0"
        override fun isTokenError() = code == "401"
        override fun resultMessage() = msg
    }

    private val tokenEvents = ArrayList<TokenErrorEvent>()

    @Subscribe
    fun onTokenError(event: TokenErrorEvent) {
        tokenEvents.add(event)
    }

    @Before
    fun register() {
        // a bus of its own: the applications of earlier tests, still registered, would answer its token error
        // (re-login, building the app's repository before the tests that need it point it at their server)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        EventBus.getDefault().register(this)
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun <T> run(source: Observable<T>, handler: ErrorSubscriber<T> = ErrorSubscriber()): TestObserver<T> {
        val observer = source.compose(handler).test()
        // results come back on the main looper, retries after a timer on another thread
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (observer.isTerminated) break
            Thread.sleep(10)
        }
        return observer
    }

    @Test
    fun successBecomesData() {
        val ok = Result("0")
        run(Observable.just(ok)).assertValue(ok).assertComplete()
    }

    @Test
    fun code401BecomesATokenErrorEvent() {
        run(Observable.just(Result("401", "token"))).assertError(TokenErrorException::class.java)
        assertEquals(1, tokenEvents.size)
    }

    @Test
    fun otherCodesShowTheServerMessage() {
        run(Observable.just(Result("5", "密码错误"))).assertError { it is MessageException && it.message == "密码错误" }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertEquals(0, tokenEvents.size)
    }

    @Test
    fun networkFailuresShowTheNetworkMessage() {
        run(Observable.error<Result>(ConnectException())).assertError(NetworkErrorException::class.java)
        assertEquals(NetworkErrorException().message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRetryConfigWhoseConditionHoldsResubscribes() {
        var calls = 0
        val source = Observable.fromCallable { calls++; Result(if (calls == 1) "5" else "0") }
        val retrying = object : ErrorSubscriber<Result>() {
            override fun toErrorResult(throwable: Throwable) = RetryConfig(maxRetries = 1, delay = 0, condition = { Single.just(true) })
        }
        run(source, retrying).assertValueCount(1).assertComplete()
        assertEquals(2, calls)
    }
}
