/*
 * Per-fragment style settings: an optional theme resource and status bar options, which
 * applyStatusBar hands to the StatusBarHelper strategy for the fragment's activity.
 */
package com.jallalor.arch.framework.fragment

import android.os.Build
import android.support.annotation.StyleRes
import android.support.v4.app.Fragment
import com.jallalor.arch.common.extensions.isDark
import com.jallalor.arch.common.extensions.getColorPrimaryDark
import com.jallalor.arch.common.statusbar.StatusBarHelper

class StyleConfig {
    /**
     * 主题
     */
    @StyleRes
    var themeResId: Int? = null

    private var statusBarOverlay: Boolean = true

    private var statusBarMode: Int = 0
    /**
     *
     * 亮色白底的状态栏模式，可以通过该值来修改状态栏的颜色。
     *
     */
    var lightStatusBar: Boolean? = null

    fun applyStatusBar(fragment: Fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }

        val context = fragment.context ?: return
        val activity = fragment.activity ?: return

        val mode = statusBarMode
        var light = lightStatusBar
        // Unless set, lightness is derived: with mode 0 the theme's colorPrimaryDark is tested,
        // otherwise mode itself is tested as a color; a dark color gives light = false.
        if (light == null) {
            light = if (mode == 0) !isDark(getColorPrimaryDark(context)) else !isDark(mode)
        }
        StatusBarHelper.getStrategy().apply(activity, mode, light, !statusBarOverlay)
    }
}
