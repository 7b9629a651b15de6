/*
 * Sets up the application at startup. It returns early inside LeakCanary's analyzer process.
 * Otherwise it initializes AppCommon, installs Fragmentation with no stack view and printed
 * exceptions, enables global skin application with status bar and font changes, and starts Bugly
 * crash reporting.
 */
package com.jallalor.arch.framework

import android.app.Application
import com.jallalor.arch.common.AppCommon
import com.squareup.leakcanary.LeakCanary
import com.tencent.bugly.crashreport.CrashReport
import me.yokeyword.fragmentation.Fragmentation
import solid.ren.skinlibrary.SkinConfig

object AppInitializer {

    fun initialize(application: Application, debugMode: Boolean) {
        // The analyzer process is separate, so none of the app setup below runs there.
        if (LeakCanary.isInAnalyzerProcess(application)) {
            return
        }
        AppCommon.init(application, debugMode)

        //init third parties libs
        //FragmentationFactor
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(debugMode)
                .handleException { e -> e.printStackTrace() }
                .install()
        // Skin Factor
        SkinConfig.setDebug(debugMode)
        SkinConfig.enableGlobalSkinApply()
        SkinConfig.setCanChangeStatusColor(true)
        SkinConfig.setCanChangeFont(true)

        // Bugly crash report
        CrashReport.initCrashReport(application)
    }
}
