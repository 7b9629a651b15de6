/*
 * Shows a paged list of driver orders in grab mode that are waiting to be accepted, and removes an
 * order from the list when an acceptance event for it arrives. onViewCreated builds the toolbar,
 * adapter, list and refresh header. onActivityCreated2 loads the first page, and after that the
 * refresh layout calls onRefresh and onLoadMore through setupLoadMore. Both loaders share
 * pageIndex: a successful refresh resets it to 1, and each successful load-more adds one. The
 * fragment listens on EventBus from onViewCreated to onDestroyView, so events are handled only
 * while the view exists.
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
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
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
import com.jallalor.arch.common.extensions.hideScrollIndicators
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DriverGrabFragment : BaseFragmentV2() {

    lateinit var adapter: LogisticsOrderAdapter
    /**
     * The last page that loaded successfully. Load-more asks for the page after it.
     */
    var pageIndex = 1
    /**
     * Sent as the request limit and also passed to setupLoadMore.
     */
    private var pageSize = 10
    /**
     * The status, type and model filters are fixed, so every request asks for the same order set.
     */
    private var status: LogisticsStatus = LogisticsStatus.WaitingAccept
    private var logisticsType = LogisticsType.Driver
    private var model: String = LogisticsModel.Grab.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_list, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CenterToolBar>(R.id.toolBar).apply {
            setTitle("抢单模式")
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        // The adapter must be set here, before setupLoadMore, the list and the first onRefresh use
        // it.
        adapter = LogisticsOrderAdapter(context!!, this)

        // Pull-to-refresh calls onRefresh, and reaching the end of the list calls onLoadMore.
        adapter.setupLoadMore(requireView().findViewById(R.id.refreshLayout), pageSize, ::onRefresh, ::onLoadMore)

        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setAdapterWithProgress(adapter)

        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).recyclerView.hideScrollIndicators()

        // The header colours are only set when the header is a ClassicsHeader. Other header types
        // are left as they are.
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).refreshHeader.also {
            if (it is ClassicsHeader) {
                it.setPrimaryColorId(R.color.transparent)
                it.setAccentColorId(R.color.text_white)
            }
        }
        // This is paired with unregister in onDestroyView, so a view that has been torn down gets
        // no events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // Loads the first page once the activity has been created.
        onRefresh()
    }

    fun onRefresh() {
        val logisticsStatus = status.value
        val type = logisticsType.value
        // A refresh always asks for page 1, whatever pageIndex is.
        val req = LogisticsOrderListReq(page = 1, limit = pageSize, status = logisticsStatus, type = type, model = model)
        RepositoryHolder.getRepository2().orderLogisticsList(req).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                // Resetting this here makes the next load-more ask for page 2.
                pageIndex = 1
                adapter.clear()
                // The list is replaced, not appended, so rows from earlier pages are dropped.
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).showError()
            }
        })
    }

    fun onLoadMore() {
        val logisticsStatus = status.value
        val type = logisticsType.value
        // After a refresh pageIndex is 1, so this asks for page 2. pageIndex only becomes 2 when
        // that call succeeds, so after a failure the next try asks for page 2 again.
        val req = LogisticsOrderListReq(page = pageIndex + 1, limit = pageSize, status = logisticsStatus, type = type, model = model)
        RepositoryHolder.getRepository2().orderLogisticsList(req).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>() {
            override fun onNext(t: LogisticsOrderListResp) {
                super.onNext(t)
                pageIndex += 1
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Pauses load-more instead of clearing the list, so rows already loaded stay on
                // screen.
                adapter.pauseMore()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticsOrderAccpetEvent(event: LogisticsOrderAccpetEvent) {
        // Finds the first order whose id matches. If none matches, indexOfFirst gives -1 and
        // nothing is removed. If the id appears more than once, only the first row is removed.
        adapter.allData.indexOfFirst { it.id == event.id }.takeIf { it != -1 }?.let {
            adapter.remove(it)
        }
    }
}
