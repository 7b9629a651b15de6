/*
 * Hosts LoginFragment as the root fragment in flContainer and turns on double-back-to-exit for
 * this screen.
 */
package com.cloud.anybuy.v2.ui.login

import android.os.Bundle
import com.cloud.anybuy.R
import com.jallalor.arch.framework.activity.WhiteContainerActivity

class LoginActivity : WhiteContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDoubleBackExit(true)
        loadRootFragment(R.id.flContainer, LoginFragment())
    }
}
