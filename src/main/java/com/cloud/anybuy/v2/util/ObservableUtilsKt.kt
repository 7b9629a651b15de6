/*
 * Single subscribe path for Observables: optional lifecycle binding, then ErrorSubscriber, work on
 * the io scheduler and results on the main thread.
 */
package com.cloud.anybuy.v2.util

import com.cloud.anybuy.v2.rx.ErrorSubscriber
import com.jallalor.arch.common.extensions.subscribeSafely
import com.jallalor.arch.framework.lifecycle.LifecycleTransformer
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A call with no arguments resolves to RxJava's member subscribe(), not this extension, so pass at
 * least one argument.
 */
fun <T: Any> Observable<T>.subscribe(
    lifecycle: LifecycleTransformer<T>? = null, subscriber: Observer<T>? = null) {
    var observable = when (lifecycle) {
        null -> this
        else -> this.compose<T>(lifecycle)
    }
    observable.compose(ErrorSubscriber<T>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .apply {
            when (subscriber) {
                null -> subscribeSafely()
                else -> safeSubscribe(subscriber)
            }
        }
}
