/*
 * Shows a static driver protocol page. The init block configures the light theme style when the
 * fragment is constructed. onViewCreated sets the toolbar title and makes the navigation icon act
 * as a back press on the hosting activity.
 */
package com.cloud.anybuy.v2.ui.driver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.framework.fragment.configureStyle
import kotlinx.android.synthetic.main.driver_fragement_protocol.*

class DriverProtocolFragment : BaseFragmentV2() {
    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.driver_fragement_protocol, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "星途司机守则"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }
}
