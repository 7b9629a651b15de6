/*
 * Hosts one fragment as the accent container does, and adds start(), which passes the fragment
 * through a ContainerActivityArgs event and launches this activity. onCreate reads the event back
 * and loads the fragment into flContainer.
 */
package com.jallalor.arch.framework.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.framework.R
import com.jallalor.arch.framework.args.ContainerActivityArgs
import com.jallalor.arch.framework.eventbus.postEvent
import com.jallalor.arch.framework.eventbus.takeStickyEvent
import com.jallalor.arch.framework.prestenter.Presenter

import me.yokeyword.fragmentation.ISupportFragment

open class WhiteContainerActivity : MvxActivity<Presenter>() {

    override fun getLayoutResource(): Any = R.layout.activity_container

    companion object {
        fun start(fragment: ISupportFragment, context: Context = AppCommon.appContext) {
            // The event is posted before the activity is started, so it already exists when
            // onCreate calls takeStickyEvent.
            postEvent(ContainerActivityArgs(fragment))
            try {
                val startIntent = Intent(context, WhiteContainerActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context, such
                // as the default application context.
                startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(startIntent)
            } catch (exception: ActivityNotFoundException) {
                exception.printStackTrace()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eventArgs = takeStickyEvent(ContainerActivityArgs::class.java)
        val fragment: ISupportFragment? = eventArgs?.fragment
        if (fragment != null) {
            loadRootFragment(R.id.flContainer, fragment)
        }
    }

    override fun createPresenter(): Presenter? {
        return null
    }


}
