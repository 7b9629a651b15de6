/*
 * Holds the application context for code that has none of its own. init must run before appContext
 * is read, because reading it earlier throws.
 */
package com.jallalor.arch.common

import android.app.Application
import android.content.Context
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

/**
 * 应用级公共状态，由 AppInitializer 在启动时设置。
 */
object AppCommon {

    lateinit var appContext: Context

    /**
     * Logger prints only in debug mode.
     */
    fun init(application: Application, debug: Boolean) {
        appContext = application
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            // From init onward, the debug flag switches logging on or off for every priority and
            // tag.
            override fun isLoggable(priority: Int, tag: String?): Boolean = debug
        })
    }
}
