/*
 * A static charging-rules page. It applies the AppThemeV2_Light style in its constructor, inflates
 * the rule layout, sets the toolbar title and passes the back button to the activity. It holds no
 * state and makes no requests.
 */
package com.cloud.anybuy.v2.ui.logistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.arch.ui.widget.CenterToolBar

class ChargingRuleFragment : BaseFragmentV2() {

    init {
        // This runs in the constructor, ahead of every lifecycle callback, including view
        // creation.
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.logistics_fragement_rule, null, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setTitle("收费规则")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
