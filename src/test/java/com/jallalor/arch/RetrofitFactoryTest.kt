/*
 * Checks that a service built by RetrofitFactory returns the response body as raw text when a
 * method's type is Observable<String>. A ReplacementServer on a free port answers the post, and it
 * is stopped in finally so that a failed assertion does not leave it running.
 */
package com.jallalor.arch

import anybuy.server.ReplacementServer
import com.jallalor.arch.net.retrofit.RetrofitFactory
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

@RunWith(RobolectricTestRunner::class)
class RetrofitFactoryTest {

    interface RawApi {
        /**
         * With encoded = true the path is inserted into the URL as given, so the slashes in
         * "/carType/list" are not escaped.
         */
        @POST("{path}")
        fun postJson(@Path(value = "path", encoded = true) path: String, @Body requestBody: RequestBody): Observable<String>
    }

    @Test
    fun aStringAnswerComesBackRawForTheCallerToParse() {
        // Port 0 lets the system choose a free port; baseUrl() then reports the address the server
        // actually uses.
        val server = ReplacementServer.start(0)
        try {
            val api = RetrofitFactory.create(RawApi::class.java, server.baseUrl(), OkHttpClient())
            val body = RequestBody.create(MediaType.parse("application/json"), "{}")
            // blockingFirst waits on the test thread for the single answer.
            val answer = api.postJson("/carType/list", body).blockingFirst()
            // The answer is also passed as the failure message, so a failing run shows the body
            // that came back.
            assertTrue(answer, answer.startsWith("{") && answer.contains("\"code\":\"0\""))
        } finally {
            server.stop()
        }
    }
}
