package com.cloud.anybuy.v2.ui.buyer

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.ShowOrderEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.OrderBuyerListReq
import com.cloud.anybuy.v2.repository.api.OrderBuyerListResp
import com.cloud.anybuy.v2.repository.api.OrderCancelBuyerReq
import com.cloud.anybuy.v2.repository.api.OrderTab
import com.cloud.anybuy.v2.repository.api.orderBuyerList
import com.cloud.anybuy.v2.repository.api.orderCancel
import com.cloud.anybuy.v2.repository.getRepository
import com.cloud.anybuy.v2.ui.chat.ChatFragment
import com.cloud.anybuy.v2.ui.logistics.LogisticsOrderDetailFragment
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.payByTradeNumber
import com.cloud.anybuy.v2.util.subscribe
import com.flyco.tablayout.CommonTabLayout
import com.jallalor.arch.common.extensions.postDelayed
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyerOrderFragment : BaseFragmentV2() {

    lateinit var toolBar: Toolbar
    lateinit var adapter: BuyerOrderAdapter

    var page: Int = 1
    private var pageSize = 10

    private val tabs = arrayListOf<com.flyco.tablayout.a.a>(
        OrderTab("", Order.STATUS_ALL),
        OrderTab("", Order.STATUS_WAIT_PAY),
        OrderTab("", Order.STATUS_WAIT_DELIVERY),
        OrderTab("", Order.STATUS_RECEIVED),
        OrderTab("", Order.STATUS_CANCEL)
    )

    init {
        configureStyle {
            setThemeResId(R.style.AppThemeV2_Accent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.buyer_fragment_order, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar = view.findViewById(com.jallalor.arch.ui.R.id.toolBar)
        with(toolBar) {
            navigationIcon = null

            title = ""
            setNavigationOnClickListener { activity?.onBackPressed() }
        }

        val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
        tabLayout.setTabData(tabs)

        adapter = BuyerOrderAdapter(requireContext())

        val moreView = ClassicsMoreView(requireContext())
        adapter.apply {
            a(moreView, object : RecyclerArrayAdapter.e {
                override fun a() {

                }

                override fun b() {
                    loadMoreOrders()
                }
            })
            a(R.layout.view_more_error, object : RecyclerArrayAdapter.b {
                override fun a() {

                }

                override fun b() {
                    adapter.j()
                }
            })
            setOnItemClickListener { view, holder, position, id ->
                val order = adapter.d(position) as Order
                with(BuyerOrderDetailFragment()) {
                    setOrder(order)
                    this@BuyerOrderFragment.startFragment(this)
                }
            }
            setCancelListener { order, position ->
                showOptionsDialog(requireContext(), "", onPositive = {
                    subscribe(
                        orderCancel(
                            getRepository(),
                            OrderCancelBuyerReq(order.id ?: "")
                        ),
                        bindUntilDestroyView(),
                        object : CallbackObserver<BaseResp>(this@BuyerOrderFragment) {
                            override fun onNext(resp: BaseResp) {
                                super.onNext(resp)
                                showToast("")
                                adapter.c(position)
                            }
                        })
                })
            }
            setPayListener { order, position ->
                this@BuyerOrderFragment.payByTradeNumber(
                    order.tradeNumber ?: ""
                ) {
                    postDelayed {
                        with(BuyerOrderPaySuccessFragment()) {
                            this@BuyerOrderFragment.startWithPopTo(
                                this,
                                BuyerOrderConfirmFragment::class.java,
                                true
                            )
                        }
                    }
                }
            }
            setLogisticsListener { order, position ->
                with(LogisticsOrderDetailFragment()) {
                    setOrderId(order.id)
                    setShowPayButton(false)
                    this@BuyerOrderFragment.startFragment(this)
                }
            }
            setContactSellerListener { order, position ->
                val currentUser = getRepository().getUserDetail().value
                val currentUserId = currentUser?.user?.id ?: ""

                ChatFragment.start(currentUserId, order.sellerId ?: "")
            }
            setConfirmReceiptListener { order, position ->
                showToast("")
            }
            setReviewListener { order, position ->
                with(BuyerEvaluateFragment()) {
                    setOrder(order)
                    this@BuyerOrderFragment.startFragment(this)
                }
            }
        }

        requireView().findViewById<EasyRecyclerView>(R.id.recycler).apply {
            setLayoutManager(LinearLayoutManager(requireContext()))
            setAdapter(this@BuyerOrderFragment.adapter)
        }

        with(requireView().findViewById<CommonTabLayout>(R.id.tabLayout)) {
            setOnTabSelectListener(object : com.flyco.tablayout.a.b {
                override fun a(position: Int) {

                }

                override fun c(position: Int) {
                    loadOrders()
                }

                override fun b(position: Int) {

                }
            })
        }

        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).apply {
            a(false)
            when (val header = refreshHeader) {
                is ClassicsHeader -> {
                    header.d(R.color.colorAccent)
                    header.e(R.color.text_white)
                }
            }

            a(object : com.scwang.smartrefresh.layout.c.g() {
                override fun a(
                    header: com.scwang.smartrefresh.layout.a.g?,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    headerHeight: Int,
                    extendHeight: Int
                ) {
                    super.a(header, isDragging, percent, offset, headerHeight, extendHeight)
                    // Fade the toolbar out while the refresh header is pulled down
                    toolBar.alpha = ((toolBar.bottom - offset).toFloat() / toolBar.bottom)
                }

                override fun a(refreshLayout: com.scwang.smartrefresh.layout.a.j) {
                    super.a(refreshLayout)

                    loadOrders()
                }
            })
        }

        EventBus.getDefault().register(this)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)

        loadOrders()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    fun getSelectedState(): String {
        val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
        val tab = tabs[tabLayout.currentTab] as OrderTab
        return tab.state
    }

    fun loadOrders() {
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).c()

        val currentUser = getRepository().getUserDetail().value
        if (currentUser != null) {
            val state = getSelectedState()
            val userId = currentUser.user.id
            subscribe(
                orderBuyerList(
                    getRepository(),
                    OrderBuyerListReq(1, pageSize, state, userId)
                ),
                bindUntilDestroyView(),
                object : CallbackObserver<OrderBuyerListResp>() {
                    override fun onNext(t: OrderBuyerListResp) {
                        super.onNext(t)

                        page = 1

                        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                            .h(true)
                        adapter.n()
                        adapter.a(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                            .h(false)
                        requireView().findViewById<EasyRecyclerView>(R.id.recycler).a()
                    }
                })
        } else {
            requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                .a(1000, false)
        }
    }

    fun loadMoreOrders() {
        val currentUser = getRepository().getUserDetail().value
        if (currentUser != null) {
            val state = getSelectedState()
            val userId = currentUser.user.id

            subscribe(
                orderBuyerList(
                    getRepository(),
                    OrderBuyerListReq(page + 1, pageSize, state, userId)
                ),
                bindUntilDestroyView(),
                object : CallbackObserver<OrderBuyerListResp>() {
                    override fun onNext(t: OrderBuyerListResp) {
                        super.onNext(t)

                        page++

                        adapter.a(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        adapter.i()
                    }
                })
        } else {
            adapter.i()
        }
    }

    fun selectTab(index: Int) {
        try {
            val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
            if (tabLayout.currentTab != index) {
                requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = index
            } else {
                loadOrders()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowOrder(event: ShowOrderEvent) {
        EventBus.getDefault().removeStickyEvent(event)

        selectTab(0)
    }
}
