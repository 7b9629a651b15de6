/*
 * Lifecycle events that fragments emit into their lifecycle subject.
 */
package com.jallalor.arch.framework.lifecycle

/**
 * 生命周期回调事件
 */
enum class LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY_VIEW,
    ON_DESTROY
}
