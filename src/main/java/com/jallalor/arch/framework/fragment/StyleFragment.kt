/*
 * Fragment base that applies a StyleConfig: it wraps its context in the configured theme,
 * re-applies the status bar on each resume and on skin updates, and registers with SkinManager
 * only while its view exists. ensureStyleConfig creates a default config on demand. The theme must
 * be set before the first getContext call to take effect, because the wrapper is cached then.
 */
package com.jallalor.arch.framework.fragment

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.support.v7.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import solid.ren.skinlibrary.ISkinUpdate
import solid.ren.skinlibrary.SkinConfig
import solid.ren.skinlibrary.loader.SkinManager

/**
 * 带样式的 Fragment
 *
 * 能够一键换肤，提供统一的状态栏、主题样式。
 */
open class StyleFragment : SkinSupportFragment(), ISkinUpdate {

    /**
     * 样式配置
     */
    var styleConfig: StyleConfig? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 注册换肤观察者
        SkinManager.getInstance().attach(this)
    }

    override fun onDestroyView() {
        SkinManager.getInstance().detach(this)
        super.onDestroyView()
    }

    // 换肤回调，重新应用样式
    override fun onThemeUpdate() {
        // Skin changes are skipped when SkinConfig disallows status bar color changes.
        if (!SkinConfig.isCanChangeStatusColor()) return
        applySkin()
    }

    override fun onResume2() {
        super.onResume2()
        applySkin()
    }

    override fun onPause2() {
        super.onPause2()
    }

    open fun applySkin() {
        styleConfig?.applyStatusBar(this)
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // cloneInContext(context) goes through the overridden getContext, so inflated views pick
        // up the theme wrapper.
        if (ensureStyleConfig().themeResId != null) {
            return inflater.cloneInContext(context)
        }
        return inflater
    }

    private var themeContext: ContextWrapper? = null

    override fun getContext(): Context? {
        //复写context方法，在每次获取context时判断是否生成ThemeWrapper
        if (themeContext == null) {
            val context = super.getContext() ?: return null
            val themeResId = ensureStyleConfig().themeResId
            themeContext = if (themeResId != null) ContextThemeWrapper(context, themeResId) else ContextWrapper(context)
            return themeContext
        }
        return themeContext
    }

    fun ensureStyleConfig(): StyleConfig {
        if (styleConfig == null) {
            styleConfig = StyleConfig()
        }
        return styleConfig!!
    }

}
