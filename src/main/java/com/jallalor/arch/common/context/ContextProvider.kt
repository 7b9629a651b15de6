package com.jallalor.arch.common.context

import android.content.Context

/**
 * 上下文提供者接口
 * 用于在需要上下文的场景下获取上下文
 */
interface ContextProvider {
    /**
     * Null once a fragment is detached from its activity.
     */
    fun getContext(): Context?
}
