/*
 * OkHttp interceptor that adds a "token" header with the repository's stored token when that token
 * is non-empty. Otherwise it passes the request on unchanged.
 */
package com.cloud.anybuy.v2.repository.interceptor

import com.cloud.anybuy.v2.repository.getRepository
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    // Adds the stored token as a header when one is set
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read on every request, so a newly stored token applies to the next call.
        if (getRepository().token.isNotEmpty()) {
            val builder = chain.request().newBuilder()
            builder.addHeader("token", getRepository().token)
            return chain.proceed(builder.build())
        }
        return chain.proceed(chain.request())
    }
}
