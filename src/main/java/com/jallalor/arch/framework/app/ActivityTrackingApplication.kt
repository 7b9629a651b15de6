/*
 * Application base that works only in the main process. There it runs AppInitializer, registers
 * lifecycle callbacks that add each created activity to a list and remove it when destroyed, and
 * calls initModules; onTerminate undoes the registration and calls releaseModules.
 * finishAllActivities uses the list to finish every tracked activity.
 */
package com.jallalor.arch.framework.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex

import com.jallalor.arch.common.extensions.isMainProcess
import com.jallalor.arch.framework.AppInitializer

import solid.ren.skinlibrary.base.SkinBaseApplication

/**
 * @desc 提供了Activity栈管理的Application基类
 */
abstract class ActivityTrackingApplication : SkinBaseApplication() {

    /**
     * Kept in creation order; getActivities returns this list itself rather than a copy, so
     * callers can change it.
     */
    private val activities = ArrayList<Activity>()

    /**
     * 获取存活的Activity栈
     */
    fun getActivities() = activities

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityResumed(activity: Activity?) {}

        override fun onActivityStarted(activity: Activity?) {}

        override fun onActivityDestroyed(activity: Activity?) {
            if (activity != null) {
                getActivities().remove(activity)
            }
        }

        override fun onActivityStopped(activity: Activity?) {}

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            if (activity != null) {
                getActivities().add(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
    }

    override fun onCreate() {
        super.onCreate()
        if (isMainProcess(this)) {
            AppInitializer.initialize(this, false)//初始化应用配置项
            // Registered after AppInitializer.initialize, so only activities created from this
            // point on are tracked.
            registerActivityLifecycleCallbacks(lifecycleCallbacks)
            initModules()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install has to run here, before classes from secondary dex files are loaded.
        MultiDex.install(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        if (isMainProcess(this)) {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            releaseModules()
        }
    }

    /**
     * 初始化所有模块
     */
    abstract fun initModules()
    /**
     * 释放所有模块资源的抽象方法
     */
    abstract fun releaseModules()

    /**
     * 关闭所有存活的Activity
     */
    fun finishAllActivities() {
        // Looping over a copy keeps the loop apart from any change to activities made while it
        // runs. clear() then empties the list at once, and later destroy callbacks find nothing to
        // remove, which ArrayList.remove treats as a no-op.
        val snapshot = ArrayList(activities)
        for (activity in snapshot) {
            activity.finish()
        }
        activities.clear()
    }
}
