package com.jallalor.arch.framework.lifecycle

import android.support.annotation.CheckResult
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * 生命周期事件源，能够绑定到事件源的生命周期。
 */
interface EventSource<E> {
    fun getLifecycleSubject(): BehaviorSubject<E>

    /**
     * 绑定到某个生命周期上，到该生命周期时自动取消掉订阅。
     *
     * @param lifecycle the generic event representing this transformers life cycle Observable (ie. stop or destroy)
     * @param <T>       the [Observable] type
     * @return a [LifecycleTransformer] that stops emitting items when the provided generic observable emits
     */
    fun <T, R> bindToLifecycle(lifecycle: Observable<R>): LifecycleTransformer<T> {
        // The returned transformer ends the stream on the first item from lifecycle, whatever its
        // value.
        return LifecycleTransformer(lifecycle)
    }

    /**
     * 绑定到某个生命周期上，到该生命周期时自动取消掉订阅。
     *
     * @param lifecycle the generic event representing this transformers life cycle Observable (ie. stop or destroy)
     * @param alternate the event that should trigger a finish
     * @param <T>       the [Observable] type
     * @return a [LifecycleTransformer] that stops emitting items when the provided generic observable emits the alternate
     */
    fun <T, R> bindUntilEventFrom(lifecycle: Observable<R>, alternate: R): LifecycleTransformer<T> {
        return bindToLifecycle(filterLifecycleEvent(lifecycle, alternate))
    }

    /**
     * 绑定到该生命周期上，并在指定事件到来的时候取消订阅。
     *
     * @param event       The event that should trigger the completion of the [Observable]
     * @param <T>         the [Observable] type
     * @return a [LifecycleTransformer] that stops emitting items when the source emits the provided event
     */
    @CheckResult
    fun <T> bindUntilEvent(event: E): LifecycleTransformer<T> {
        // The subject is a BehaviorSubject, so a subscriber added after the event was last emitted
        // completes at once.
        return bindUntilEventFrom(getLifecycleSubject(), event)
    }

    fun emitLifecycleEvent(t: E) {
        getLifecycleSubject().onNext(t)
    }

    /**
     * Only emissions equal to alternate pass, so other lifecycle events never end the stream.
     */
    private fun <R> filterLifecycleEvent(lifecycle: Observable<R>, alternate: R): Observable<R> {
        return lifecycle.filter { it == alternate }
    }

}
