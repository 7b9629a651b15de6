/*
 * Hosts the main screen: it turns on a transparent status bar and loads MainFragment as the root
 * fragment into flContainer.
 */
package com.cloud.anybuy.v2.ui.main

import android.os.Bundle
import com.cloud.anybuy.R
import com.jallalor.arch.framework.activity.AccentContainerActivity

class MainActivity : AccentContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar(true)
        loadRootFragment(R.id.flContainer, MainFragment())
    }
}
