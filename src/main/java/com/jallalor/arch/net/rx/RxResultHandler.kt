/*
 * Rx transformer that turns API responses and network failures into the app's own exceptions.
 * Construction wires four handlers into hooks of the parent transformer: one per emitted item, one
 * per error, one choosing a retry configuration and one showing an error. Subclasses can override
 * the error mapping, the retry choice and the display.
 */
package com.jallalor.arch.net.rx

import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.common.exception.MessageException
import com.jallalor.arch.common.exception.NetworkErrorException
import com.jallalor.arch.common.exception.TokenErrorException
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.retry.RetryConfig
import com.jallalor.arch.common.rx.RetryTransformer
import com.jallalor.arch.net.result.ApiResult
import io.reactivex.Observable
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class RxResultHandler<T> : RetryTransformer<T>() {

    init {
        onNextSelector = { mapResult(it) }
        onErrorSelector = { mapError(it) }
        retryHandler = { toErrorResult(it) }
        errorHandler = { showError(it) }
    }

    fun mapResult(result: T): Observable<T> {
        // Items that are not an ApiResult pass through unchanged; for an ApiResult, success is
        // checked before token error, and anything else fails with the server's message.
        if (result is ApiResult) {
            return when {
                result.isSuccess() -> Observable.just(result as T)
                result.isTokenError() -> Observable.error(TokenErrorException())
                else -> Observable.error(MessageException(result.resultMessage()))
            }
        } else {
            return Observable.just(result)
        }
    }

    open fun mapError(throwable: Throwable): Observable<T> {
        // Timeouts, refused connections, unknown hosts and HTTP error statuses all collapse into a
        // fresh NetworkErrorException; other errors pass unchanged.
        return when (throwable) {
            is SocketTimeoutException -> Observable.error(NetworkErrorException())
            is ConnectException -> Observable.error(NetworkErrorException())
            is UnknownHostException -> Observable.error(NetworkErrorException())
            is HttpException -> Observable.error(NetworkErrorException())
            is NetworkErrorException -> Observable.error(NetworkErrorException())
            else -> Observable.error(throwable)
        }
    }

    open fun toErrorResult(throwable: Throwable): RetryConfig {
        return RetryConfig()
    }

    open fun showError(throwable: Throwable) {
        AppCommon.appContext.showToast(throwable.message ?: "")
    }
}
