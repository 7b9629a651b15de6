/*
 * Shows the rider rules screen. The fragment inflates a fixed layout, sets the toolbar title and
 * sends navigation clicks to the activity's back handling.
 */
package com.cloud.anybuy.v2.ui.rider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.framework.fragment.configureStyle
import kotlinx.android.synthetic.main.rider_fragement_protocol.*

class RiderProtocolFragment : BaseFragmentV2(){

    // Runs at construction, so the light theme style is configured before any view is created.
    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rider_fragement_protocol, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar.setTitle("星途骑手守则")
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    // Adds nothing beyond the superclass behaviour.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
