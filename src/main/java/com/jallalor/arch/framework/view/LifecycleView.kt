/*
 * View contract combining lifecycle ownership and event bindings, context access, loading dialog
 * control, fragment navigation and access to the host activity.
 */
package com.jallalor.arch.framework.view

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import com.jallalor.arch.common.context.ContextProvider
import com.jallalor.arch.framework.lifecycle.LifecycleProvider
import me.yokeyword.fragmentation.ISupportFragment

interface LifecycleView : LifecycleOwner, ContextProvider, LifecycleProvider, LoadingView {

    /**
     * 启动 Fragment
     */
    fun startFragment(fragment: ISupportFragment, fragmentToPop: Class<*>? = null, includeFragmentToPop: Boolean = false)

    fun getActivity2(): Activity?

}
