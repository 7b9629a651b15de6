/*
 * Builds a Retrofit service implementation for a base URL over a given OkHttp client, with
 * plain-string and Gson body conversion and RxJava2 return types.
 */
package com.jallalor.arch.net.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitFactory {

    /**
     * Creates a new Retrofit instance on every call; Retrofit rejects a base URL whose path lacks
     * a trailing slash.
     */
    @JvmStatic
    fun <T> create(service: Class<T>, url: String, client: OkHttpClient): T {
        return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                // Strings first: the JSON converter would also claim String bodies
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service)
    }

}
