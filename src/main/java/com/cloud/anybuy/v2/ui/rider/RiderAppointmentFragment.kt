/*
 * Shows a paged list of logistics orders for the current rider, filtered to waiting-accept status,
 * rider type and appointment model. onRefresh loads page 1 and replaces the list. onLoadMore
 * requests the next page and appends it, and pageIndex advances only when a page arrives. The
 * first load waits for onLazyInitView, while riderId is read earlier in onViewCreated. The
 * EventBus registration lasts from onViewCreated to onDestroyView, and while it holds, each accept
 * event removes the matching order from the list.
 */
package com.cloud.anybuy.v2.ui.rider

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.common.extensions.hideScrollIndicators
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.LogisticsOrderAccpetEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.LogisticsModel
import com.cloud.anybuy.v2.repository.api.LogisticsOrderListReq
import com.cloud.anybuy.v2.repository.api.LogisticsOrderListResp
import com.cloud.anybuy.v2.repository.api.LogisticsStatus
import com.cloud.anybuy.v2.repository.api.LogisticsType
import com.cloud.anybuy.v2.repository.api.orderLogisticsList
import com.cloud.anybuy.v2.ui.logistics.LogisticsOrderAdapter
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RiderAppointmentFragment : BaseFragmentV2() {
    lateinit var adapter: LogisticsOrderAdapter
    /**
     * Stays null when the user detail or its rider is absent; orEmpty is applied whenever a
     * request is built.
     */
    private var riderId: String? = null
    /**
     * The last page loaded successfully. It is set back to 1 on each successful refresh.
     */
    var pageIndex: Int = 1
    /**
     * The same size is passed to setupLoadMore and to every request.
     */
    private var pageSize: Int = 10
    private var statusFilter = LogisticsStatus.WaitingAccept
    private var typeFilter = LogisticsType.Rider
    private var modelFilter: String = LogisticsModel.Appointment.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).title = "我的预约"
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }
        adapter = LogisticsOrderAdapter(requireContext(), this)
        // Connects the refresh layout to onRefresh and load-more to onLoadMore through function
        // references.
        adapter.setupLoadMore(requireView().findViewById(R.id.refreshLayout), pageSize, ::onRefresh, ::onLoadMore)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setAdapterWithProgress(adapter)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).recyclerView.hideScrollIndicators()

        // Only a ClassicsHeader is recolored; any other header type keeps its own colors.
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).refreshHeader.let {
            if (it is ClassicsHeader) {
                it.setPrimaryColorId(R.color.transparent)
                it.setAccentColorId(R.color.text_white)
            }
        }

        // Read once from the repository's current value, so later changes to the user detail are
        // not picked up until the view is recreated.
        riderId = RepositoryHolder.getRepository2().getUserDetail().value?.userRider?.id
        // Paired with unregister in onDestroyView, so each created view registers exactly once.
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first fetch is deferred to lazy initialization instead of running at view creation.
        onRefresh()
    }


    fun onRefresh() {
        // Always requests page 1 with the current filters. pageIndex is reset only inside onNext,
        // so a failed refresh keeps the earlier page count.
        RepositoryHolder.getRepository2().orderLogisticsList(LogisticsOrderListReq(1, pageSize, riderId = riderId.orEmpty(), status = statusFilter.value, type = typeFilter.value, model = modelFilter)).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(value: LogisticsOrderListResp) {
                super.onNext(value)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                pageIndex = 1
                // Clearing before addAll makes the refresh replace the list rather than append to
                // it.
                adapter.clear()
                adapter.addAll(value.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                // On failure the header stops with a failed result and the recycler switches to
                // its error state.
                requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).showError()

            }
        })
    }

    fun onLoadMore() {
        // Requests pageIndex + 1; for example, right after a refresh it asks for page 2. Because
        // pageIndex grows only on success, a failed call leaves it unchanged and the next attempt
        // asks for the same page.
        RepositoryHolder.getRepository2().orderLogisticsList(LogisticsOrderListReq(pageIndex + 1, pageSize, riderId = riderId.orEmpty(), status = statusFilter.value, type = typeFilter.value, model = modelFilter)).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(value: LogisticsOrderListResp) {
                super.onNext(value)
                pageIndex++
                adapter.addAll(value.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Pauses load-more on the adapter after a failed page.
                adapter.pauseMore()
            }
        })
    }

    /**
     * MAIN thread mode makes the adapter change happen on the main thread, whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderAccpetEvent(event: LogisticsOrderAccpetEvent) {
        // Matches the first loaded order by id. An order not in the loaded pages gives -1 and
        // leaves the list unchanged.
        var targetIndex = adapter.allData.indexOfFirst { it.id == event.id }
        if (targetIndex != -1) {
            adapter.remove(targetIndex)
        }
    }
}
