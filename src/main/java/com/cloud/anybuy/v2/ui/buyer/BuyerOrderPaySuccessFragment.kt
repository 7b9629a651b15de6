/*
 * Shows the payment success screen. Both buttons pop back to MainFragment, keeping it on the
 * stack, then post a sticky EventBus event that tells the main screen to show either the home page
 * or the orders page. Sticky posting lets a subscriber that registers after the post still receive
 * the event.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.ShowHomeEvent
import com.cloud.anybuy.v2.event.ShowOrderEvent
import com.cloud.anybuy.v2.ui.main.MainFragment
import org.greenrobot.eventbus.EventBus

class BuyerOrderPaySuccessFragment:BaseFragmentV2() {

     lateinit var toolBar: Toolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.buyer_fragment_order_paysuccess,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar = view.findViewById(com.jallalor.arch.ui.R.id.toolBar)
        // Cleared title; navigation just goes back.
        toolBar.title = ""
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<Button>(R.id.btBackHome).setOnClickListener {
            // false keeps MainFragment itself on the stack while everything above it is popped.
            popTo(MainFragment::class.java,false)
            EventBus.getDefault().postSticky(ShowHomeEvent())
        }
        view.findViewById<Button>(R.id.btOrder).setOnClickListener {
            popTo(MainFragment::class.java,false)
            EventBus.getDefault().postSticky(ShowOrderEvent(0))
        }

    }
}
