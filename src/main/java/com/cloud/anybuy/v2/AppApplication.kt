/*
 * Handles token failures for the whole app: initModules registers this object with EventBus and
 * starts the Baidu SDK, and a TokenErrorEvent clears the stored token, finishes every tracked
 * activity and opens the login screen.
 */
package com.cloud.anybuy.v2

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.content.Intent
import com.cloud.anybuy.v2.ui.login.LoginActivity
import com.jallalor.arch.common.extensions.debounce
import com.jallalor.arch.framework.app.ActivityTrackingApplication
import com.jallalor.arch.net.token.TokenErrorEvent
import com.elbelio.baidu.BaiduSdk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AppApplication : ActivityTrackingApplication() {

    override fun initModules() {
        EventBus.getDefault().register(this)
        BaiduSdk.init(this)
    }

    override fun releaseModules() {
        finishAllActivities()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onTokenErrorEvent(event: TokenErrorEvent) {
        // The flag marks the event as handled, so a second delivery of the same event object does
        // nothing.
        if (!event.isDisposed) {
            event.isDisposed = true

            RepositoryHolder.getRepository2().token = ""
            debounce("reLogin") {
                finishAllActivities()
                this.startActivity(Intent(this, LoginActivity::class.java).apply {
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }
}
