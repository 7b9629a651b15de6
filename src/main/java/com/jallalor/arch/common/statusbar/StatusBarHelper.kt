package com.jallalor.arch.common.statusbar

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.jallalor.arch.common.extensions.getColorPrimaryDark
import com.jallalor.arch.common.extensions.isDark

/**
 * 状态栏样式
 */
object StatusBarHelper {

    fun getStrategy(): Strategy = Strategy

    object Strategy {

        /**
         * The default bar: the theme's colorPrimaryDark above the content.
         */
        fun applyTo(activity: Activity) {
            val color = getColorPrimaryDark(activity)
            apply(activity, color, !isDark(color), true)
        }

        /**
         * A color of 0 (Color.TRANSPARENT) leaves the bar transparent. Light bars get dark icons (API 23+). With
         * notOverlay false the content is laid out under the bar.
         */
        fun apply(activity: Activity, color: Int, light: Boolean, notOverlay: Boolean) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
            val overlay = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            var flags = window.decorView.systemUiVisibility
            flags = if (notOverlay) flags and overlay.inv() else flags or overlay
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            window.decorView.systemUiVisibility = flags
        }
    }
}
