/*
 * Builds a two-tab shop screen: a pager holding the goods and orders fragments, linked to a
 * sliding tab strip, under a toolbar and one pull-to-refresh layout. When the page changes, the
 * toolbar's publish item is recomputed so it shows only on the goods tab. Pulling the header
 * refreshes whichever tab is selected, and the drag offset fades the toolbar. Both children
 * receive the same refresh layout reference once their fields point at the instances the pager
 * actually shows.
 */
package com.cloud.anybuy.v2.ui.business

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.ui.widget.CustomViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.jallalor.arch.ui.adapter.InnerFragmentPagerAdapter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class BusinessFragment : BaseFragmentV2() {

    /**
     * The child fragments are created once per instance and kept across view recreation. Refresh
     * and publish calls always target these same objects, or the ones the child fragment manager
     * restored after the activity was recreated, which the pager shows in their place.
     */
    private var goodManagerFragment = GoodManagerFragment()
    private var orderManagerFragment = OrderManagerFragment()
    lateinit var toolBar: android.support.v7.widget.Toolbar

    // 保存发布按钮的引用
    private var publishItem: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without a parent, so root layout params from the XML are not
        // applied against the container.
        return inflater.inflate(R.layout.business_fragment_business, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar = view.findViewById(com.jallalor.arch.ui.R.id.toolBar) as android.support.v7.widget.Toolbar
        // This runs before the adapter is set, so updatePublishMenu reads pager position 0 and the
        // publish item starts visible.
        initToolBar()

        // If the child manager restored fragments, each field is swapped for the restored instance
        // of that type. If several of one type exist, the last one wins.
        childFragmentManager.fragments.forEach {
            if (it is GoodManagerFragment) goodManagerFragment = it
            if (it is OrderManagerFragment) orderManagerFragment = it
        }
        val titles = arrayListOf("商品管理", "订单管理")
        val fragments = arrayListOf<Fragment>(goodManagerFragment, orderManagerFragment)
        // Order matters: index 0 is goods and index 1 is orders, matching the numeric branches in
        // updatePublishMenu, the menu handler and refreshCurrentTab.
        var adapter = InnerFragmentPagerAdapter(childFragmentManager)
        adapter.setData(fragments, titles)

        requireView().findViewById<CustomViewPager>(R.id.viewpager).setAdapter(adapter)

        requireView().findViewById<CustomViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // 切换页面时更新菜单显示
                updatePublishMenu()
            }
        })
        // Linking the tab strip to the pager keeps the strip's currentTab equal to the pager page,
        // which refreshCurrentTab relies on.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.viewpager))


        // Only the pull-down header is active, so onRefresh is the sole refresh trigger here.
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        val refreshHeader = requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).refreshHeader
        if (refreshHeader is ClassicsHeader) {
            refreshHeader.setPrimaryColorId(R.color.colorAccent)
            refreshHeader.setAccentColorId(R.color.text_white)
        }
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {

            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                if (toolBar != null) {
                    // Alpha falls linearly with drag offset. For example, with bottom 200 and
                    // offset 50 it is 150/200 = 0.75, and it reaches 0 when the offset equals the
                    // toolbar's bottom.
                    toolBar.alpha = (toolBar.bottom - offset).toFloat() / (toolBar.bottom).toFloat()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                super.onRefresh(refreshLayout)
                refreshCurrentTab()
            }
        })

        // 设置各个Fragment的RefreshLayout引用
        goodManagerFragment.refreshLayout = requireView().findViewById(R.id.refreshLayout)
        // Both children hold the same layout instance; the selected tab decides which child's
        // reload runs.
        orderManagerFragment.refreshLayout = requireView().findViewById(R.id.refreshLayout)
    }

    fun initToolBar() {
        toolBar.title = "我的商铺"
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }

        toolBar.inflateMenu(R.menu.menu_business)
        // 保存发布按钮的引用
        publishItem = toolBar.menu?.findItem(R.id.menu_publish)
        // 初始状态更新菜单显示
        updatePublishMenu()
        toolBar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.menu_publish -> {
                    // 根据当前tab决定跳转到哪个界面
                    val viewPager = requireView().findViewById<CustomViewPager>(R.id.viewpager)
                    // Only the goods tab opens a screen. On any other tab the click is still
                    // consumed and returns true, with no navigation.
                    when (viewPager.currentItem) {
                        0 -> {
                            // 商品管理Tab，跳转到商品发布界面
                            val goodPublishFragment = GoodPublishFragment()
                            startFragment(goodPublishFragment)
                        }
                    }
                    true
                }
                else -> false
            }
        }
    }

    fun updatePublishMenu() {
        // 根据当前tab更新菜单显示
        val viewPager = requireView().findViewById<CustomViewPager>(R.id.viewpager)
        // Only indices 0 and 1 change visibility. The else branch just resets the title and leaves
        // visibility as it was.
        when (viewPager.currentItem) {
            0 -> {
                // 商品管理Tab，显示发布按钮
                publishItem?.isVisible = true
                publishItem?.title = "发布"
            }
            1 -> {
                // 订单管理Tab，隐藏发布按钮
                publishItem?.isVisible = false
            }
            else -> {
                publishItem?.title = "发布"
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun refreshCurrentTab() {
        val tabLayout = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        // Uses the tab strip index rather than the pager. Indices other than 0 or 1 trigger no
        // reload.
        when (tabLayout.currentTab) {
            0 -> {
                // 刷新商品管理
                goodManagerFragment.loadData()
            }
            1 -> {
                // 刷新订单管理
                orderManagerFragment.reloadOrders()
            }
        }
    }
}
