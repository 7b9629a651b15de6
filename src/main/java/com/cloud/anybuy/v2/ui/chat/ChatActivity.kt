/*
 * Hosts a fragment in a white container screen: the companion start method posts the fragment
 * wrapped in ContainerActivityArgs as an event, then launches this activity.
 */
package com.cloud.anybuy.v2.ui.chat

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.framework.activity.WhiteContainerActivity
import com.jallalor.arch.framework.args.ContainerActivityArgs
import com.jallalor.arch.framework.eventbus.postEvent
import me.yokeyword.fragmentation.ISupportFragment

class ChatActivity : WhiteContainerActivity() {

    companion object {
        fun start(fragment: ISupportFragment, context: Context = AppCommon.appContext) {
            postEvent(ContainerActivityArgs(fragment))

            try {
                val intent = Intent(context, ChatActivity::class.java)
                // Needed because the default context is the application context, and Android only
                // lets a non-Activity context start an activity with FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no activity resolves, the launch is skipped, but the event has already been
                // posted.
                e.printStackTrace()
            }
        }
    }

}
