/*
 * Lists the driver's appointment-mode logistics orders that are waiting to be accepted, with
 * pull-to-refresh and paged loading. onViewCreated builds the list, wires refresh and load-more to
 * onRefresh and onLoadMore, reads the driver id and registers for EventBus events, and
 * onLazyInitView then triggers the first refresh. Both loaders send the same filter and differ
 * only in the page they request and in how the result is applied, with pageNumber tracking the
 * last page loaded. An accepted-order event removes that order from the list.
 */
package com.cloud.anybuy.v2.ui.driver

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.LinearLayoutManager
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
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.hideScrollIndicators
import com.jallalor.arch.common.extensions.orEmpty
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.logistics_fragment_order_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的预约
 */
class DriverAppointmentFragment : BaseFragmentV2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "我的预约"
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }

        // adapter is lateinit, so onRefresh and onLoadMore must not run before this assignment.
        adapter = LogisticsOrderAdapter(context!!, this)
        adapter.setupLoadMore(refreshLayout, pageSize, ::onRefresh, ::onLoadMore)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setAdapterWithProgress(adapter)
        recyclerView.recyclerView.hideScrollIndicators()

        // Only a ClassicsHeader is recoloured; any other header type keeps its own colours.
        refreshLayout.refreshHeader.run {
            if (this is ClassicsHeader) {
                setPrimaryColorId(R.color.transparent)
                setAccentColorId(R.color.text_white)
            }
        }

        // Read once from the current LiveData value; if user detail has not loaded yet, the id
        // stays null for this view and is not refreshed later.
        userDriverId = RepositoryHolder.getRepository2().getUserDetail().value?.userDriver?.id

        // Registered per view and unregistered in onDestroyView, since the event handler touches
        // the adapter built here.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        onRefresh()
    }

    lateinit var adapter: LogisticsOrderAdapter
    private var userDriverId: String? = null

    /**
     * Last page shown. Only successful loads change it, so a failed load-more does not skip a
     * page.
     */
    var pageNumber = 1

    /**
     * Used both as the request limit and by setupLoadMore.
     */
    private var pageSize = 10

    private var status = LogisticsStatus.WaitingAccept

    private var type = LogisticsType.Driver

    private var appointmentType = LogisticsModel.Appointment.value

    fun onRefresh() {
        RepositoryHolder.getRepository2().orderLogisticsList(LogisticsOrderListReq(
                page = 1,
                limit = pageSize,
                driverId = userDriverId.orEmpty(),
                type = type.value,
                status = status.value,
                model = appointmentType
        )).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                refreshLayout.finishRefresh(true)

                // A refresh always restarts paging: the list is replaced, not appended, and
                // pageNumber returns to 1.
                pageNumber = 1
                adapter.clear()
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                refreshLayout.finishRefresh(false)
                recyclerView.showError()
            }
        })
    }

    fun onLoadMore() {
        // Requests the page after the last one loaded. With pageNumber 1 after a refresh, this
        // asks for page 2, and success moves pageNumber to 2.
        RepositoryHolder.getRepository2().orderLogisticsList(LogisticsOrderListReq(
                page = pageNumber + 1,
                limit = pageSize,
                driverId = userDriverId.orEmpty(),
                type = type.value,
                status = status.value,
                model = appointmentType
        )).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                pageNumber++
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // pageNumber is left unchanged here, so the next attempt asks for the same page
                // again.
                adapter.pauseMore()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderAccpetEvent(event: LogisticsOrderAccpetEvent) {
        // Removes only the first order whose id matches; if none matches, the list is left as is.
        val index = adapter.allData.indexOfFirst { x -> x.id == event.id }
        if (index != -1) adapter.remove(index)
    }
}
