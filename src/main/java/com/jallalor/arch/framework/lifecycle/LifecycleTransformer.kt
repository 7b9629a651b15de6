/*
 * ObservableTransformer that mirrors upstream until the given observable emits anything, then
 * completes it. Equality and hash follow that observable, so transformers bound to the same source
 * compare equal.
 */
package com.jallalor.arch.framework.lifecycle

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class LifecycleTransformer<T>(private val observable: Observable<*>) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // takeUntil completes on the first item from observable, for example the filtered
        // ON_DESTROY_VIEW event.
        return upstream.takeUntil(observable)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as LifecycleTransformer<*>

        return observable == that.observable
    }

    override fun hashCode(): Int {
        return observable.hashCode()
    }

    override fun toString(): String {
        return "LifecycleTransformer{" +
                "observable=" + observable +
                '}'
    }
}
