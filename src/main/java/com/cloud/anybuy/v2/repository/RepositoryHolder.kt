/*
 * Builds one Repository lazily around a Retrofit Api client for URL_API with the client from
 * buildApiClient. getRepository and getRepository2 both return that single instance.
 */
package com.cloud.anybuy.v2.repository

import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.URL_API
import com.cloud.anybuy.v2.repository.api.buildApiClient
import com.jallalor.arch.net.retrofit.RetrofitFactory

private val repositoryLazy: Lazy<Repository> = lazy {
    Repository(
        RetrofitFactory.create<Api>(
            Api::class.java, URL_API,
            buildApiClient()
        )
    )
}

fun getRepository() = repositoryLazy.value

/**
 * How the app's classes reach the one repository.
 */
object RepositoryHolder {
    fun getRepository2(): Repository = getRepository()
}
