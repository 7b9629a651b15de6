package com.jallalor.arch

import com.jallalor.arch.framework.app.ActivityTrackingApplication

/**
 * The framework's tests run in an application built on ActivityTrackingApplication, as the app is.
 */
class TestApplication : ActivityTrackingApplication() {
    override fun initModules() {}

    override fun releaseModules() {
        finishAllActivities()
    }
}
