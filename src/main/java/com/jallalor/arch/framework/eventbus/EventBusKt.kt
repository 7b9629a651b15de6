/*
 * Thin helpers over the default EventBus that post a sticky event, then read it once and remove it
 * so it is consumed.
 */
package com.jallalor.arch.framework.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * 发送粘性事件到事件总线，稍后注册或读取的一方仍能取到
 */
fun postEvent(event: Any) {
    EventBus.getDefault().postSticky(event)
}

fun <T> takeStickyEvent(clazz: Class<T>): T {
    val event = EventBus.getDefault().getStickyEvent(clazz)
    EventBus.getDefault().removeStickyEvent(clazz)
    return event
}
