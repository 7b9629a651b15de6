package com.jallalor.arch.framework.fragment

import android.os.Bundle
import android.view.View
import me.yokeyword.fragmentation.SupportFragment

/**
 * 支持 Fragment 栈管理（Fragmentation）的 Fragment 基类，onResume、onPause、onActivityCreated
 * 分别交给可覆写的 onResume2、onPause2、onActivityCreated2。
 */
open class SkinSupportFragment : SupportFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onActivityCreated2(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        onResume2()
    }

    override fun onPause() {
        super.onPause()
        onPause2()
    }

    open fun onActivityCreated2(savedInstanceState: Bundle?) {}

    open fun onResume2() {}

    open fun onPause2() {}

    open fun findViewById(id: Int): View? = view?.findViewById(id)

    /**
     * The fragment's view; only valid between onCreateView and onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * Drops views a subclass cached from the old view hierarchy.
     */
    open fun clearViewCache() {}
}
