/*
 * Builds a chain in which each item is mapped through onNextSelector and errors may be replaced by
 * onErrorSelector. Failures are then retried as RetryWhenFunction decides from retryHandler's
 * RetryConfig. Errors that still remain reach errorHandler, and results arrive on resultScheduler,
 * which is the main thread by default.
 */
package com.jallalor.arch.common.rx

import com.jallalor.arch.common.retry.RetryConfig
import com.jallalor.arch.common.retry.RetryWhenFunction
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

open class RetryTransformer<T> : ObservableTransformer<T, T> {

    var onNextSelector: (T) -> Observable<T> = { Observable.just(it) }
    var onErrorSelector: (Throwable) -> Observable<T> = { Observable.error(it) }
    var retryHandler: (Throwable) -> (RetryConfig) = { RetryConfig() }
    var errorHandler: (Throwable) -> (Unit) = {}

    private var retryScheduler: () -> Scheduler = { AndroidSchedulers.mainThread() }
    private var resultScheduler: () -> Scheduler = { AndroidSchedulers.mainThread() }

    override fun apply(upstream: Observable<T>): Observable<T> {
        return upstream.flatMap { onNextSelector(it) }
                       .onErrorResumeNext { throwable: Throwable -> onErrorSelector(throwable) }
                       .observeOn(retryScheduler())
                       .retryWhen(RetryWhenFunction(retryHandler))
                       .doOnError(errorHandler)
                       .observeOn(resultScheduler())
    }
}
