package com.jallalor.arch.framework.view

/**
 * `LoadingView` 显示 Loading 加载提示
 */
interface LoadingView {

    // 显示 Loading
    fun showLoading(title: CharSequence?, message: CharSequence?)

    // 隐藏 Loading
    fun hideLoading()

}
