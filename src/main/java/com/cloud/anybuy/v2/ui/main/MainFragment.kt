/*
 * Builds the bottom-tab main screen. It adds one tab per entry in fragments, each drawn by a
 * TabTextView with a title, a normal icon and a selected icon, then loads all three child
 * fragments at once with the first one shown. Selecting a tab shows the fragment at the same
 * position in place of the current one, so fragments and the three resource arrays must keep the
 * same order and length. Sticky EventBus events for home, order and shopping cart select tabs 0, 1
 * and 2. Because the events are sticky, other screens can post them even before this fragment
 * registers.
 */
package com.cloud.anybuy.v2.ui.main

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.ShowHomeEvent
import com.cloud.anybuy.v2.event.ShowOrderEvent
import com.cloud.anybuy.v2.event.ShowShopCartEvent
import com.cloud.anybuy.v2.ui.buyer.BuyerOrderFragment
import com.cloud.anybuy.v2.ui.buyer.ShoppingCartFragment
import com.cloud.anybuy.v2.ui.main.home.HomeFragment
import com.cloud.anybuy.v2.ui.widget.TabTextView
import kotlinx.android.synthetic.main.main_fragment_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragmentV2(){

    /**
     * A fragment's index in this list is its tab position; onTabSelected and the event handlers
     * both rely on that mapping.
     */
    val fragments:List<BaseFragmentV2> = listOf(
            HomeFragment(),
            BuyerOrderFragment(),
            ShoppingCartFragment()
    )

    /**
     * Parallel to fragments: the setup loop reads this by fragment index, so a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    private val titleResIds = intArrayOf(
            R.string.title_home,
            R.string.title_order,
            R.string.title_shopping_cart
    )

    private val iconResIds = intArrayOf(
            R.mipmap.home,
            R.mipmap.home_order,
            R.mipmap.home_shoppingcart
    )

    private val selectedIconResIds = intArrayOf(
            R.mipmap.home_selected,
            R.mipmap.home_order_selected,
            R.mipmap.home_shoppingcart_selected
    )


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment_main, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // tabLayout comes from the synthetic view binding and is null if the layout lacks that id;
        // in that case all tab and child setup is skipped.
        if (tabLayout != null) {
            for (index in fragments.indices) {
                val newTab = tabLayout.newTab()
                val textView = TabTextView(context!!)
                textView.iconGravity = Gravity.TOP
                textView.setText(titleResIds[index])
                textView.icon = resources.getDrawable(iconResIds[index])
                textView.iconSelected = resources.getDrawable(selectedIconResIds[index])
                textView.titleColor = resources.getColor(R.color.text_tab)
                textView.titleColorSelected = resources.getColor(R.color.text_tab_selected)
                // The size comes from the y20 dimension in raw pixels, so no further sp scaling is
                // applied.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.y20).toFloat())
                newTab.customView = textView
                tabLayout.addTab(newTab)
            }

            // Start index 0 makes HomeFragment visible; the other two are added but hidden.
            loadMultipleRootFragment(R.id.container, 0, *fragments.toTypedArray())

            // The listener is attached after the tabs are added, so the automatic selection of the
            // first added tab does not call showHideFragment a second time.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // tab.position matches the index into fragments because tabs were added in
                    // list order.
                    showHideFragment(fragments[tab.position])
                }
            })
        }

        // Registration happens after the tabs exist, so a pending sticky event delivered during
        // register can select a tab at once.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so the bus stops calling this fragment
        // once its views are gone.
        EventBus.getDefault().unregister(this)
    }

    // Sticky events are consumed here so each switch request is handled once
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowHome(event: ShowHomeEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // select() fires onTabSelected, which swaps the visible child; if tab 0 is already
        // current, only the empty onTabReselected runs.
        tabLayout.getTabAt(0)?.select()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowOrder(event: ShowOrderEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Tab 1 is BuyerOrderFragment.
        tabLayout.getTabAt(1)?.select()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowShopCartEvent(event: ShowShopCartEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Tab 2 is ShoppingCartFragment.
        tabLayout.getTabAt(2)?.select()
    }

}
