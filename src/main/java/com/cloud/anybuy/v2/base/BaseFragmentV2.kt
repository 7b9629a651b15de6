/*
 * Fragment base with no presenter that caches findViewById results per id and drops them when the
 * view is destroyed.
 */
package com.cloud.anybuy.v2.base

import android.view.View
import com.jallalor.arch.framework.fragment.MvxFragment
import com.jallalor.arch.framework.prestenter.Presenter

open class BaseFragmentV2 : MvxFragment<Presenter>() {

    private var viewCache: HashMap<Int, View?>? = null


    override fun findViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache?.get(id)
        // A miss or a cached null looks the id up again; with no fragment view yet, null returns
        // and nothing is cached.
        if (v == null) {
            v = view ?: return v
            v = v.findViewById(id)
            viewCache?.put(id, v)
        }
        return v
    }

    override fun createPresenter(): Presenter? {
        return null
    }


    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing here keeps the next view from getting views of the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}
