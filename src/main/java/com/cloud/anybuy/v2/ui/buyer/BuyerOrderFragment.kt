/*
 * Shows the signed-in buyer's orders in a list filtered by a status tab, with pull-to-refresh and
 * paging driven by the adapter's "more" footer. loadOrders fetches page 1 for the selected tab and
 * replaces the list; loadMoreOrders fetches the page after the shared page field and appends it.
 * Tab selection, pull-to-refresh, activity creation and a sticky ShowOrderEvent all lead to
 * loadOrders. Adapter callbacks send each order action to a cancel request, payment, or a detail,
 * logistics, chat or review screen. EventBus registration is made in onViewCreated and removed in
 * onDestroyView, so the subscription lasts as long as the view.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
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

    /**
     * Number of the last page that arrived; loadOrders resets it to 1 and loadMoreOrders raises
     * it, each only after a successful response.
     */
    var page: Int = 1
    private var pageSize = 10

    /**
     * Tab order matters: getSelectedState maps the tab index to its OrderTab state, and
     * selectTab(0) relies on index 0 being STATUS_ALL.
     */
    private val tabs = arrayListOf<com.flyco.tablayout.listener.CustomTabEntity>(
        OrderTab("", Order.STATUS_ALL),
        OrderTab("", Order.STATUS_WAIT_PAY),
        OrderTab("", Order.STATUS_WAIT_DELIVERY),
        OrderTab("", Order.STATUS_RECEIVED),
        OrderTab("", Order.STATUS_CANCEL)
    )

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Accent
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
            // onMoreShow runs when the footer comes into view, which is what requests the next
            // page.
            setMore(moreView, object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreClick() {

                }

                override fun onMoreShow() {
                    loadMoreOrders()
                }
            })
            setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
                override fun onErrorShow() {

                }

                // Tapping the error footer calls resumeMore so that loading the next page can run
                // again.
                override fun onErrorClick() {
                    adapter.resumeMore()
                }
            })
            setOnItemClickListener { view, holder, position, id ->
                val order = adapter.getItem(position)
                with(BuyerOrderDetailFragment()) {
                    setOrder(order)
                    this@BuyerOrderFragment.startFragment(this)
                }
            }
            // Asks for confirmation first, then sends the cancel request with the order id, or an
            // empty string if it has none.
            cancelListener = { order, position ->
                showOptionsDialog(requireContext(), "", onPositive = {
                    RepositoryHolder.getRepository2().orderCancel(
                            OrderCancelBuyerReq(order.id ?: "")
                        ).subscribe(
                        bindUntilDestroyView(),
                        object : CallbackObserver<BaseResp>(this@BuyerOrderFragment) {
                            override fun onNext(resp: BaseResp) {
                                super.onNext(resp)
                                showToast("")
                                // On success the row is removed locally at the position passed to
                                // the listener, without reloading the list.
                                adapter.remove(position)
                            }
                        })
                })
            }
            // Pays by the order's trade number. On payment it opens the success screen after a
            // delay, popping back to BuyerOrderConfirmFragment; the true argument also pops that
            // fragment.
            payListener = { order, position ->
                this@BuyerOrderFragment.payByTradeNumber(
                    order.tradeNumber ?: ""
                , onPaid = {
                    postDelayed {
                        with(BuyerOrderPaySuccessFragment()) {
                            this@BuyerOrderFragment.startWithPopTo(
                                this,
                                BuyerOrderConfirmFragment::class.java,
                                true
                            )
                        }
                    }
                })
            }
            logisticsListener = { order, position ->
                with(LogisticsOrderDetailFragment()) {
                    orderId = order.id
                    showPayButton = false
                    this@BuyerOrderFragment.startFragment(this)
                }
            }
            // The buyer id comes from the cached user detail, and each id falls back to an empty
            // string when it is missing.
            contactSellerListener = { order, position ->
                val currentUser = RepositoryHolder.getRepository2().getUserDetail().value
                val currentUserId = currentUser?.user?.id ?: ""

                ChatFragment.start(currentUserId, order.sellerId ?: "")
            }
            confirmReceiptListener = { order, position ->
                showToast("")
            }
            reviewListener = { order, position ->
                with(BuyerEvaluateFragment()) {
                    setOrder(order)
                    this@BuyerOrderFragment.startFragment(this)
                }
            }
        }

        // The recycler is given its layout manager and the adapter configured above.
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).apply {
            setLayoutManager(LinearLayoutManager(requireContext()))
            setAdapter(this@BuyerOrderFragment.adapter)
        }

        with(requireView().findViewById<CommonTabLayout>(R.id.tabLayout)) {
            // Only a new selection reloads. Tapping the tab already shown does nothing.
            setOnTabSelectListener(object : com.flyco.tablayout.listener.OnTabSelectListener {
                override fun onTabReselect(position: Int) {

                }

                override fun onTabSelect(position: Int) {
                    loadOrders()
                }

            })
        }

        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).apply {
            // The refresh layout's own load-more is off because paging goes through the adapter's
            // more footer.
            setEnableLoadMore(false)
            // Colours are applied only when the header is a ClassicsHeader. Any other header keeps
            // its own look.
            when (val header = refreshHeader) {
                is ClassicsHeader -> {
                    header.setPrimaryColorId(R.color.colorAccent)
                    header.setAccentColorId(R.color.text_white)
                }
            }

            setOnMultiPurposeListener(object : com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {
                // Worked example: with toolBar.bottom = 120 and offset = 30, alpha = 90 / 120 =
                // 0.75; at offset 120 it reaches 0.
                override fun onHeaderMoving(
                    header: com.scwang.smartrefresh.layout.api.RefreshHeader?,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    headerHeight: Int,
                    extendHeight: Int
                ) {
                    super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight)
                    // Fade the toolbar out while the refresh header is pulled down
                    toolBar.alpha = ((toolBar.bottom - offset).toFloat() / toolBar.bottom)
                }

                override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                    super.onRefresh(refreshLayout)

                    loadOrders()
                }
            })
        }

        // Registered here and unregistered in onDestroyView. Because onShowOrder is sticky, a
        // ShowOrderEvent posted earlier is delivered as soon as this registration happens.
        EventBus.getDefault().register(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    /**
     * The first load of the list happens here, for whichever tab is current.
     */
    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)

        loadOrders()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    /**
     * The cast holds because every entry in tabs is an OrderTab.
     */
    fun getSelectedState(): String {
        val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
        val tab = tabs[tabLayout.currentTab] as OrderTab
        return tab.state
    }

    fun loadOrders() {
        // The progress view is shown before the request, so onNext or onError must replace it.
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).showProgress()

        val currentUser = RepositoryHolder.getRepository2().getUserDetail().value
        // With no cached user no request is sent, and the refresh is ended as failed after 1000
        // ms.
        if (currentUser != null) {
            val state = getSelectedState()
            val userId = currentUser.user.id
            // Always asks for page 1, whatever page holds.
            RepositoryHolder.getRepository2().orderBuyerList(
                    OrderBuyerListReq(1, pageSize, state, userId)
                ).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<OrderBuyerListResp>() {
                    override fun onNext(t: OrderBuyerListResp) {
                        super.onNext(t)

                        // A failed reload never reaches this line, so page keeps its previous
                        // value.
                        page = 1

                        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh(true)
                        // Clearing before adding replaces the old list rather than appending to
                        // it.
                        adapter.clear()
                        adapter.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh(false)
                        // Both the refresh header and the list's progress view are ended, so
                        // neither stays in its loading state.
                        requireView().findViewById<EasyRecyclerView>(R.id.recycler).showError()
                    }
                })
        } else {
            requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                .finishRefresh(1000, false)
        }
    }

    /**
     * Requests page + 1 for the same tab and user that loadOrders uses.
     */
    fun loadMoreOrders() {
        val currentUser = RepositoryHolder.getRepository2().getUserDetail().value
        if (currentUser != null) {
            val state = getSelectedState()
            val userId = currentUser.user.id

            RepositoryHolder.getRepository2().orderBuyerList(
                    OrderBuyerListReq(page + 1, pageSize, state, userId)
                ).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<OrderBuyerListResp>() {
                    override fun onNext(t: OrderBuyerListResp) {
                        super.onNext(t)

                        // Raised only once the page arrives. For example, page 1 requests page 2
                        // and then becomes 2; a failure leaves it at 1, so the same page is asked
                        // for again.
                        page++

                        adapter.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Pausing shows the error footer, whose click listener resumes loading.
                        adapter.pauseMore()
                    }
                })
        } else {
            // With no cached user, loading is paused the same way as on a failed request.
            adapter.pauseMore()
        }
    }

    /**
     * Selects the tab at index and always reloads it, even when it is already current.
     */
    fun selectTab(index: Int) {
        try {
            val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
            if (tabLayout.currentTab != index) {
                requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = index
            }
            // Setting the tab calls no tab listener, so the tab's orders are loaded here either way.
            loadOrders()
        } catch (e: Exception) {
            // Exceptions, such as the IllegalStateException requireView throws when there is no
            // view, are printed and not rethrown.
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowOrder(event: ShowOrderEvent) {
        // Removing the sticky event stops it being delivered again on the next registration, for
        // example after the view is recreated.
        EventBus.getDefault().removeStickyEvent(event)

        // Switches to the all-orders tab and reloads it.
        selectTab(0)
    }
}
