/*
 * Subscribes with any subset of four optional lambdas wrapped in one Observer, and a missing
 * lambda makes its signal a no-op.
 */
@file:JvmName("ObservableUtils")

package com.jallalor.arch.common.extensions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

fun <T> Observable<T>.subscribeSafely(onSubscribe: ((d: Disposable) -> Unit)? = null,
                                      onNext: ((t: T) -> Unit)? = null,
                                      onError: ((e: Throwable) -> Unit)? = null,
                                      onComplete: (() -> Unit)? = null
) {
    // safeSubscribe turns an exception thrown from onNext into an onError call, so with no onError
    // lambda such failures end the stream silently.
    safeSubscribe(object : Observer<T> {
        override fun onSubscribe(d: Disposable) {
            onSubscribe?.invoke(d)
        }

        override fun onComplete() {
            onComplete?.invoke()
        }

        override fun onError(e: Throwable) {
            onError?.invoke(e)
        }

        override fun onNext(t: T) {
            onNext?.invoke(t)
        }
    })
}
