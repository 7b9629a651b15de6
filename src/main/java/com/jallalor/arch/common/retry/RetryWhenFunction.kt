package com.jallalor.arch.common.retry

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * For each error, asks handler for a RetryConfig: while fewer than maxRetries retries were made and
 * its condition emits true, resubscribes after delay ms; otherwise the error goes downstream.
 */
class RetryWhenFunction(private val handler: (Throwable) -> RetryConfig) : Function<Observable<Throwable>, ObservableSource<*>> {

    private var retries = 0

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        return errors.concatMap { error ->
            val config = handler(error)
            if (retries < config.maxRetries) {
                config.condition().toObservable().concatMap { retry ->
                    if (retry) {
                        retries++
                        Observable.timer(config.delay.toLong(), TimeUnit.MILLISECONDS)
                    } else {
                        Observable.error<Long>(error)
                    }
                }
            } else {
                Observable.error<Long>(error)
            }
        }
    }
}
