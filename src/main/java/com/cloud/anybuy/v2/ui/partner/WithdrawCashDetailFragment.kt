/*
 * Shows a fixed detail screen: it inflates its layout, sets the toolbar title and makes the
 * toolbar's navigation button act like the back key.
 */
package com.cloud.anybuy.v2.ui.partner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.ui.widget.CenterToolBar

class WithdrawCashDetailFragment : BaseFragmentV2() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, so the root's XML layout parameters are not
        // resolved against the container.
        return inflater.inflate(R.layout.partner_fragment_withdrawcash_detail, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).title = "订单详情"
        // The navigation click goes to the host activity's back handling. If the fragment is no
        // longer attached, the safe call does nothing.
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
