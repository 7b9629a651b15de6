package com.jallalor.arch.framework.eventbus

import com.jallalor.arch.framework.eventbus.EventBus

/**
 * 发送事件到事件总线
 */
fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

/**
 * Reads, then removes, the sticky event of this class, so a later call does not see it again.
 */
fun <T> takeStickyEvent(clazz: Class<T>): T {
    val event = EventBus.getDefault().getStickyEvent(clazz)
    EventBus.getDefault().removeStickyEvent(clazz)
    return event
}
