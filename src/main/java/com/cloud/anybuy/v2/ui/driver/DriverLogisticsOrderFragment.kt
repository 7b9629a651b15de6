/*
 * Shows the driver's logistics orders as a paged, pull-to-refresh list filtered by a status tab.
 * Every request sends the driver id taken from the cached user detail, the driver logistics type
 * and the selected tab's status. onRefresh replaces the list with page 1, and onLoadMore appends
 * the next page. Tab selection and onActivityCreated2 trigger refreshes. Event-bus accept and
 * confirm events, received between onViewCreated and onDestroyView, either drop the matching order
 * from a filtered tab or reload the first tab.
 */
package com.cloud.anybuy.v2.ui.driver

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

class DriverLogisticsOrderFragment : BaseFragmentV2() {
    /**
     * Order matters: index 0 carries an empty status, and the event handlers treat it as the
     * unfiltered list; currentStatus maps the selected tab index back into this list.
     */
    private val tabs = arrayListOf<CustomTabEntity>(
        OrderTab("全部", ""),
        OrderTab(LogisticsStatus.WaitingAccept.desc, LogisticsStatus.WaitingAccept.value),
        OrderTab(LogisticsStatus.Accepted.desc, LogisticsStatus.Accepted.value),
        OrderTab(LogisticsStatus.Done.desc, LogisticsStatus.Done.value)
    )
    /**
     * Null when the user detail has no driver record, and requests then send an empty driver id
     * through orEmpty.
     */
    private var driverId: String? = null
    /**
     * Falls back to an empty status if the selected index is out of range or the entry is not an
     * OrderTab; reads tabLayout, so it needs the view to exist.
     */
    val currentStatus: String get() = (tabs.getOrNull(tabLayout.currentTab) as? OrderTab)?.state ?: ""
    /**
     * Last page loaded successfully: reset to 1 on refresh and increased only after a load-more
     * succeeds.
     */
    var page = 1
    private var pageSize = 10
    private var type = LogisticsType.Driver

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_list_my, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "订单查看"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Must be assigned before setupLoadMore and any refresh, since the lateinit adapter is
        // used by every callback.
        adapter = LogisticsOrderAdapter(context!!, this)
        adapter.setupLoadMore(
            refreshLayout,
            pageSize,
            ::onRefresh,
            ::onLoadMore
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setAdapterWithProgress(adapter)
        recyclerView.recyclerView.hideScrollIndicators()
        (refreshLayout.refreshHeader as? ClassicsHeader)?.run {
            setPrimaryColorId(R.color.transparent)
            setAccentColorId(R.color.text_26)
        }
        // Reads the current value once; if the user detail has not loaded yet, driverId stays null
        // until the view is created again.
        val userDetail = RepositoryHolder.getRepository2().getUserDetail().value
        driverId = userDetail?.userDriver?.id
        tabLayout.setTabData(tabs)
        // Selecting a tab shows the progress view and reloads page 1 with that tab's status;
        // reselecting the same tab does nothing.
        tabLayout.setOnTabSelectListener(object :
            OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                recyclerView.showProgress()
                onRefresh()
            }

            override fun onTabReselect(position: Int) {
            }


        })
        // Paired with the unregister in onDestroyView so handlers only run while the views they
        // touch exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // First load runs here, after onViewCreated has set up the adapter and driverId.
        onRefresh()
    }

    lateinit var adapter: LogisticsOrderAdapter

    fun onRefresh() {
        RepositoryHolder.getRepository2().orderLogisticsList(
            LogisticsOrderListReq(
                page = 1,
                limit = pageSize,
                driverId = driverId.orEmpty(),
                type = type.value,
                status = currentStatus
            )
        ).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                refreshLayout.finishRefresh(true)
                page = 1
                // Clearing first makes the new first page replace the old rows instead of adding
                // to them.
                adapter.clear()
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                refreshLayout.finishRefresh(false)
                // On failure the refresh indicator stops with a failure flag and the error view is
                // shown.
                recyclerView.showError()
            }
        })
    }

    /**
     * Requests page + 1 but leaves page alone until success; with page = 2 it asks for 3, and page
     * becomes 3 only in onNext, so a failed attempt asks for 3 again.
     */
    fun onLoadMore() {
        RepositoryHolder.getRepository2().orderLogisticsList(
            LogisticsOrderListReq(
                page = page + 1,
                limit = pageSize,
                driverId = driverId.orEmpty(),
                status = currentStatus,
                type = type.value
            )
        ).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                page++
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Pauses load-more instead of ending it, so the loaded rows stay and loading can
                // resume.
                adapter.pauseMore()
            }
        })
    }

    // On a filtered tab the order leaves the list; on the full list everything is reloaded.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderAccpetEvent(event: LogisticsOrderAccpetEvent) {
        // On a filtered tab the row is removed locally by id, with no network call; if no row has
        // that id, the list is unchanged.
        if (tabLayout.currentTab != 0) {
            adapter.allData
                .indexOfFirst { it.id == event.id }
                .run { if (this != -1) adapter.remove(this) }
            return
        }
        onRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderConfirmEvent(event: LogisticsOrderComfirmEvent) {
        // Same rule as the accept handler: remove locally by id on a filtered tab, full reload on
        // the first tab.
        if (tabLayout.currentTab != 0) {
            adapter.allData
                .indexOfFirst { it.id == event.id }
                .run { if (this != -1) adapter.remove(this) }
            return
        }
        onRefresh()
    }
}
