/*
 * Hosts a single fragment in R.layout.activity_container with no presenter: after MvxActivity's
 * setup, it reads a ContainerActivityArgs event and loads that event's fragment as the root of
 * flContainer.
 */
package com.jallalor.arch.framework.activity

import android.os.Bundle

import com.jallalor.arch.framework.R
import com.jallalor.arch.framework.args.ContainerActivityArgs
import com.jallalor.arch.framework.eventbus.takeStickyEvent
import com.jallalor.arch.framework.prestenter.Presenter

import me.yokeyword.fragmentation.ISupportFragment

open class AccentContainerActivity : MvxActivity<Presenter>() {

    override fun getLayoutResource(): Any = R.layout.activity_container

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so the content view holding flContainer is already set;
        // if there is no event or no fragment, the container stays empty.
        val eventArgs = takeStickyEvent(ContainerActivityArgs::class.java)
        val fragment: ISupportFragment? = eventArgs?.fragment
        if (fragment != null) {
            loadRootFragment(R.id.flContainer, fragment)
        }
    }

    override fun createPresenter(): Presenter? = null
}
