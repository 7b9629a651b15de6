package com.jallalor.arch.common.context

import android.content.Context

/**
 * 上下文提供者接口
 * 用于在需要上下文的场景下获取上下文
 */
interface ContextProvider {
    /**
     * The return type is non-null, so implementations must always supply a Context.
     */
    fun getContext(): Context
}
