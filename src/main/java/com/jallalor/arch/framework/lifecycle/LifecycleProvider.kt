/*
 * Adds a shortcut that binds streams to end at ON_DESTROY_VIEW.
 */
package com.jallalor.arch.framework.lifecycle

interface LifecycleProvider : EventSource<LifecycleEvent> {

    fun <T> bindUntilDestroyView(): LifecycleTransformer<T> {
        return bindUntilEvent(LifecycleEvent.ON_DESTROY_VIEW)
    }

}
