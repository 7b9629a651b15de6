/*
 * Shows a paged list of rider logistics orders waiting to be accepted in grab mode. Each request
 * uses the same type, status and model filters. onRefresh reloads page 1 and replaces the adapter
 * contents, and onLoadMore appends page + 1. Both share the page counter and are bound to the
 * view's lifetime through bindUntilDestroyView. The first load runs in onLazyInitView. An EventBus
 * subscription, held only between onViewCreated and onDestroyView, removes orders from the list
 * when an accept event names them.
 */
package com.cloud.anybuy.v2.ui.rider

import com.cloud.anybuy.v2.repository.RepositoryHolder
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
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.logistics_fragment_order_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RiderGrabFragment : BaseFragmentV2(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_list, null, false)
    }

    /**
     * Holds the last page loaded successfully. It is reset to 1 on refresh and raised only after a
     * load-more succeeds.
     */
    var page = 1
    private var pageSize = 10
    private var status = LogisticsStatus.WaitingAccept
    private var type = LogisticsType.Rider
    /**
     * Unlike status and type, model is kept as its raw value, while the other two are converted
     * with .value when each request is built.
     */
    private var model = LogisticsModel.Grab.value
    lateinit var adapter: LogisticsOrderAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setTitle("抢单模式")
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        // The !! throws if the fragment is not attached to a context at this point.
        adapter = LogisticsOrderAdapter(context!!, this)

        // This hooks the refresh layout's pull-to-refresh and load-more to the two methods below,
        // using the same pageSize that the requests send.
        adapter.setupLoadMore(refreshLayout, pageSize, this::onRefresh, this::onLoadMore)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setAdapterWithProgress(adapter)
        recyclerView.recyclerView.hideScrollIndicators()

        val refreshHeader = refreshLayout.refreshHeader
        if (refreshHeader is ClassicsHeader) {
            refreshHeader.setPrimaryColorId(R.color.transparent)
            refreshHeader.setAccentColorId(R.color.text_white)
        }
        // Registration pairs with the unregister in onDestroyView, so events reach this fragment
        // only while its views exist. EventBus throws if the same subscriber is registered twice
        // without an unregister in between.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first fetch is deferred to lazy init rather than made in onViewCreated.
        onRefresh()
    }

    fun onRefresh() {
        RepositoryHolder.getRepository2().orderLogisticsList(LogisticsOrderListReq(1, pageSize, type = type.value, status = status.value, model = model)).subscribe(bindUntilDestroyView(),
            object : CallbackObserver<LogisticsOrderListResp>() {
                override fun onNext(t: LogisticsOrderListResp) {
                    super.onNext(t)
                    refreshLayout.finishRefresh(true)
                    // Resetting page here makes the next load-more ask for page 2, whatever pages
                    // were loaded before the refresh.
                    page = 1
                    // Clearing before addAll replaces the list instead of appending duplicates of
                    // page 1.
                    adapter.clear()
                    adapter.addAll(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    refreshLayout.finishRefresh(false)
                    // The list switches to its error view, and page keeps its previous value.
                    recyclerView.showError()
                }
            })
    }

    fun onLoadMore() {
        // This asks for the page after the last one that succeeded. For example, after a refresh
        // page is 1, so page 2 is requested. If that request fails, page stays 1 and the next
        // attempt asks for page 2 again.
        RepositoryHolder.getRepository2().orderLogisticsList(LogisticsOrderListReq(page + 1, pageSize, type = type.value, status = status.value, model = model)).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                page++
                adapter.addAll(t.data)
            }


            override fun onError(e: Throwable) {
                super.onError(e)
                // pauseMore halts further load-more after a failure and leaves page untouched, so
                // the same page is requested again later.
                adapter.pauseMore()
            }
        })
    }

    // Removes an accepted order from the grab list.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderAccpetEvent(event: LogisticsOrderAccpetEvent){
        val list=adapter.allData
        // This is a linear search by id. Only the first matching entry is removed, and an id not
        // in the list is ignored.
        val index=list.indexOfFirst { it.id==event.id }
        if(index!=-1){
            adapter.remove(index)
        }
    }



}
