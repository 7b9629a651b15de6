package com.jallalor.arch.net.retrofit

import com.jallalor.arch.net.converter.JsonConverterFactory
import com.jallalor.arch.net.converter.StringConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitFactory {

    @JvmStatic
    fun <T> create(service: Class<T>, url: String, client: OkHttpClient): T {
        return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(JsonConverterFactory.create())
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service)
    }

}
