/*
 * Lifecycle contract for presenters: attach a view, start work, then detach it.
 */
package com.jallalor.arch.framework.prestenter

import com.jallalor.arch.framework.view.LifecycleView

interface Presenter {
    /**
     * 初始化绑定视图
     */
    fun attach(view: LifecycleView)

    fun start()

    /**
     * 清除释放视图
     */
    fun detach()
}
