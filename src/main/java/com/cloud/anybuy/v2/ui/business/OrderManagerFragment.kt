/*
 * Shows the seller's orders as a paged list filtered by a status tab. onViewCreated wires the tab
 * bar, an adapter with load-more and error footers, and item callbacks that open detail, shipping
 * and logistics screens. A tab change or the first activity callback calls reloadOrders, which
 * fetches the first page for the selected tab's state and replaces the list. Reaching the footer
 * calls loadMoreOrders, which appends the next page, with `page` recording the last page loaded.
 * EventBus registration spans onViewCreated to onDestroyView, and a logistics payment event
 * triggers a refresh.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.LogisticsOrderPayEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.OrderSellerListReq
import com.cloud.anybuy.v2.repository.api.OrderSellerListResp
import com.cloud.anybuy.v2.repository.api.OrderTab
import com.cloud.anybuy.v2.repository.api.orderSellerList
import com.cloud.anybuy.v2.ui.logistics.DeliveryFragment
import com.cloud.anybuy.v2.ui.logistics.LogisticsOrderDetailFragment
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.subscribe
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderManagerFragment : BaseFragmentV2() {

    /**
     * Assigned in onViewCreated, so the load methods and their callbacks must not run before it.
     */
    lateinit var adapter: OrderManagerAdapter

    var refreshLayout: CustomRefreshLayout? = null

    /**
     * Reset to PAGE by a successful reload and raised only after a successful load-more, so a
     * failed load-more retries the same page. After a reload page is 1, the next load-more asks
     * for 2, and success sets page to 2.
     */
    var page = 1

    /**
     * getSelectedState indexes this list by tab position and casts each entry to OrderTab, so its
     * order must match the tab bar and every entry must be an OrderTab.
     */
    private val tabs = arrayListOf<CustomTabEntity>(
            OrderTab("全部", Order.STATUS_ALL),
            OrderTab("已支付", Order.STATUS_WAIT_DELIVERY),
            OrderTab("已发货", Order.STATUS_DELIVERY),
            OrderTab("已签收", Order.STATUS_RECEIVED),
            OrderTab("已取消", Order.STATUS_CANCEL))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.business_fragment_ordermanager, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabs)
        adapter = OrderManagerAdapter(requireContext())
        val moreView = ClassicsMoreView(requireContext())
        // onMoreShow fires when the footer scrolls into view, which is what drives paging.
        adapter.setMore(moreView, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreClick() {

            }

            override fun onMoreShow() {
                loadMoreOrders()
            }
        })
        // The error footer appears after pauseMore; tapping it calls resumeMore, which shows the
        // more footer again and so retries loadMoreOrders.
        adapter.setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {}

            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        adapter.detailCallback = { order ->
            val fragment = BusinessOrderDetailFragment().apply { setOrder(order) }
            startFragment(fragment)
        }
        adapter.shipCallback = { order ->
            val fragment = DeliveryFragment().apply { this.order = order }
            startFragment(fragment)
        }
        adapter.logisticsCallback = { order ->
            val fragment = LogisticsOrderDetailFragment().apply {
                // The logistics screen gets only the order id and hides its pay button.
                this.orderId = order.id
                this.showPayButton = false
            }
            startFragment(fragment)
        }
        view.findViewById<EasyRecyclerView>(R.id.recycler).apply {
            setLayoutManager(LinearLayoutManager(requireContext()))
            setAdapter(this@OrderManagerFragment.adapter)
        }
        view.findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            // Any tab change clears back to a progress view and loads the first page for the new
            // state; reselecting the current tab does nothing.
            override fun onTabSelect(position: Int) {
                view.findViewById<EasyRecyclerView>(R.id.recycler).showProgress()
                reloadOrders()
            }
        })
        // Paired with unregister in onDestroyView, so events only arrive while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).showProgress()
        reloadOrders()
    }

    /**
     * Reads the tab bar from the view, so it fails if called without a view.
     */
    fun getSelectedState(): String {
        val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
        return (tabs[tabLayout.currentTab] as OrderTab).state
    }

    /**
     * With no cached user detail it sends no request and only ends a refresh as failed.
     */
    fun reloadOrders() {
        val state = getSelectedState()
        val userDetail = RepositoryHolder.getRepository2().getUserDetail().value
        if (userDetail != null) {
                    RepositoryHolder.getRepository2().orderSellerList(
                            OrderSellerListReq(
                            PAGE, PAGE_SIZE, state, userDetail.user.id
                    )
                    ).subscribe(bindUntilDestroyView(), object : CallbackObserver<OrderSellerListResp>() {
                override fun onNext(t: OrderSellerListResp) {
                    super.onNext(t)
                    // A fresh first page resets paging so the next load-more requests PAGE + 1.
                    page = PAGE
                    adapter.clear()
                    adapter.addAll(t.data)
                    refreshLayout?.finishRefresh(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Failure of the first page shows the recycler's full error state.
                    requireView().findViewById<EasyRecyclerView>(R.id.recycler).showError()
                    refreshLayout?.finishRefresh(false)
                }
            }
            )
        } else {
            refreshLayout?.finishRefresh(false)
        }
    }

    fun loadMoreOrders() {
        val state = getSelectedState()
        val userDetail = RepositoryHolder.getRepository2().getUserDetail().value
        if (userDetail != null) {
                    RepositoryHolder.getRepository2().orderSellerList(
                            OrderSellerListReq(
                            page + 1, PAGE_SIZE, state, userDetail.user.id
                    )
                    ).subscribe(bindUntilDestroyView(), object : CallbackObserver<OrderSellerListResp>() {
                override fun onNext(t: OrderSellerListResp) {
                    super.onNext(t)
                    // Counted only after success, keeping page in step with what the adapter
                    // holds.
                    page += 1
                    adapter.addAll(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Pausing swaps the footer for the error view set in onViewCreated.
                    adapter.pauseMore()
                }
            }
            )
        } else {
            adapter.pauseMore()
        }
    }

    /**
     * MAIN thread delivery is needed because the handler touches the refresh view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsPay(event: LogisticsOrderPayEvent) {
        refreshLayout?.autoRefresh()
    }

    companion object {

        private val PAGE = 1

        private val PAGE_SIZE = 10
    }
}
