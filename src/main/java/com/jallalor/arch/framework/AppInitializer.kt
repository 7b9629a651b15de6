package com.jallalor.arch.framework

import android.app.Application
import com.jallalor.arch.common.AppCommon
import solid.ren.skinlibrary.c_2

object AppInitializer {

    fun initialize(application: Application, debugMode: Boolean) {
        // When this check returns true, all setup below is skipped.
        if (com.a.a.a_2.a(application)) {
            return
        }
        // AppCommon is set up before the third-party libraries.
        AppCommon.init(application, debugMode)

        //init third parties libs
        //FragmentationFactor
        me.yokeyword.fragmentation.a_2.d()
                .a(0)
                .a(debugMode)
                .a { e -> e.printStackTrace() }
                .a()
        // Skin Factor
        c_2.c(debugMode)
        c_2.e()
        c_2.b(true)
        c_2.a(true)

        // Bugly crash report
        com.tencent.bugly.crashreport.a_2.a(application)
    }
}
