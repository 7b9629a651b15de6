/*
 * Base ViewModel presenter holding one model and a nullable view; attach sets the view, and detach
 * or ViewModel clearing drops it so the presenter keeps no reference to it.
 */
package com.jallalor.arch.framework.prestenter

import android.arch.lifecycle.ViewModel
import com.jallalor.arch.framework.contract.LifecycleMarker
import com.jallalor.arch.framework.view.LifecycleView

abstract class MvxPresenter<V : LifecycleView, M : LifecycleMarker> : ViewModel(), Presenter {

    private lateinit var model: M

    private var view: V? = null

    init {
        // Runs during base construction, before subclass properties are initialized.
        model = createModel()
    }

    protected abstract fun createModel(): M

    override fun start() {

    }

    override fun attach(view: LifecycleView) {
        try {
            this.view = view as V
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun detach() {
        this.view = null
    }

    override fun onCleared() {
        super.onCleared()
        this.view = null
    }

}
