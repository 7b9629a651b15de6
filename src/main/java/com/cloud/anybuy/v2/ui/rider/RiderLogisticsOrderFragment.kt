/*
 * Shows a rider's logistics orders in a paged, pull-to-refresh list filtered by a status tab.
 * onRefresh fetches page 1 and replaces the adapter contents, while onLoadMore requests the page
 * after `page` and appends to them. Both build the same request from the rider id, the rider
 * logistics type and the selected tab's state string. Accept and confirm events from EventBus
 * either drop the matching order locally or reload the list. The fragment registers for these
 * events in onViewCreated and unregisters in onDestroyView.
 */
package com.cloud.anybuy.v2.ui.rider

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.LogisticsOrderAccpetEvent
import com.cloud.anybuy.v2.event.LogisticsOrderComfirmEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.LogisticsOrderListReq
import com.cloud.anybuy.v2.repository.api.LogisticsOrderListResp
import com.cloud.anybuy.v2.repository.api.LogisticsStatus
import com.cloud.anybuy.v2.repository.api.LogisticsType
import com.cloud.anybuy.v2.repository.api.OrderTab
import com.cloud.anybuy.v2.repository.api.orderLogisticsList
import com.cloud.anybuy.v2.ui.logistics.LogisticsOrderAdapter
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jallalor.arch.common.extensions.hideScrollIndicators
import com.jallalor.arch.common.extensions.orEmpty
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.logistics_fragment_order_list_my.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RiderLogisticsOrderFragment : BaseFragmentV2() {

    /**
     * Stays null until onViewCreated reads it from the cached user detail, and also stays null if
     * that detail or its rider is absent.
     */
    private var riderId: String? = null
    /**
     * Last page loaded successfully. onRefresh resets it to 1 and onLoadMore raises it only after
     * a successful response, so a failed load asks for the same page again. For example, after a
     * refresh a load-more asks for page 2, and on success page becomes 2.
     */
    var page = 1
    private var pageSize = 10

    private var logisticsType = LogisticsType.Rider

    lateinit var adapter: LogisticsOrderAdapter

    /**
     * Positions here match tabLayout indices, which getCurrentState relies on. Index 0 carries an
     * empty state string, and both event handlers treat that tab as the one that reloads.
     */
    private val tabs = arrayListOf<CustomTabEntity>(
        OrderTab("全部",""),
        OrderTab(LogisticsStatus.WaitingAccept.desc,LogisticsStatus.WaitingAccept.value),
        OrderTab(LogisticsStatus.Accepted.desc,LogisticsStatus.Accepted.value),
        OrderTab(LogisticsStatus.Done.desc,LogisticsStatus.Done.value)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_list_my, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar.setTitle("订单查看")
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // Throws if the fragment has no context at this point.
        adapter = LogisticsOrderAdapter(context!!, this)
        adapter.setupLoadMore(refreshLayout, pageSize, ::onRefresh, ::onLoadMore)

        recyclerView.run {
            layoutManager = LinearLayoutManager(this@RiderLogisticsOrderFragment.context)
            setAdapterWithProgress(this@RiderLogisticsOrderFragment.adapter)
            recyclerView.hideScrollIndicators()
        }

        refreshLayout.refreshHeader.let {
            if (it is ClassicsHeader) {
                it.setPrimaryColorId(com.cloud.anybuy.R.color.transparent)
                it.setAccentColorId(com.cloud.anybuy.R.color.text_26)
            }
        }

        // Reads the current value only. A later change to the user detail does not update riderId.
        riderId = RepositoryHolder.getRepository2().getUserDetail().value?.userRider?.id

        tabLayout.setTabData(tabs)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // Only a change of tab reloads the list, because onTabReselect does nothing.
                recyclerView.showProgress()
                onRefresh()
            }

            override fun onTabReselect(position: Int) {
            }

        })

        // Paired with the unregister in onDestroyView, so the handlers run only while the views
        // they touch exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        onRefresh()
    }

    fun getCurrentState(): String {
        // Falls back to an empty state if currentTab is outside the list or the entry is not an
        // OrderTab.
        val tab = tabs.getOrNull(tabLayout.currentTab) as? OrderTab
        return tab?.state ?: ""
    }

    fun onRefresh() {

        val state = getCurrentState()

        val request = LogisticsOrderListReq(
            page = 1,
            limit = pageSize,
            riderId = riderId.orEmpty(),
            type = logisticsType.value,
            status = state
        )

        RepositoryHolder.getRepository2().orderLogisticsList(request)
            .subscribe(this.bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {

                override fun onNext(t: LogisticsOrderListResp) {
                    super.onNext(t)
                    refreshLayout.finishRefresh(true)
                    // Resetting here makes the next load-more request page 2 after any refresh.
                    page = 1
                    adapter.run {
                        clear()
                        addAll(t.data)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Stops the refresh indicator as failed and switches the list to its error
                    // view.
                    refreshLayout.finishRefresh(false)
                    recyclerView.showError()
                }
            })
    }

    fun onLoadMore() {

        val state = getCurrentState()

        val request = LogisticsOrderListReq(
            page = page + 1,
            limit = pageSize,
            riderId = riderId.orEmpty(),
            type = logisticsType.value,
            status = state
        )

        RepositoryHolder.getRepository2().orderLogisticsList(request)
            .subscribe(this.bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
                override fun onNext(t: LogisticsOrderListResp) {
                    super.onNext(t)
                    // Advanced only here, so page counts successful loads only.
                    page += 1
                    adapter.addAll(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure, appending pauses without changing page.
                    adapter.pauseMore()
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderAccpetEvent(event: LogisticsOrderAccpetEvent) {

        // On a filtered tab, the order with the event's id is removed locally without a request.
        // If no item matches, indexOfFirst returns -1 and nothing changes. On the first tab the
        // whole list reloads from page 1.
        if (tabLayout.currentTab != 0) {
            val index = adapter.allData.indexOfFirst { it.id == event.id }
            if (index != -1) {
                adapter.remove(index)
            }
            return
        }

        onRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderConfirmEvent(event: LogisticsOrderComfirmEvent) {

        // Follows the same rule as the accept handler: local removal on filtered tabs, full reload
        // on tab 0.
        if (tabLayout.currentTab != 0) {
            val index = adapter.allData.indexOfFirst { it.id == event.id }
            if (index != -1) {
                adapter.remove(index)
            }
            return
        }

        onRefresh()
    }
}
