/*
 * Shows a seller's read-only view of one order and offers the next action for its current status.
 * The order is handed in through setOrder before the view is built, and onViewCreated reads it
 * once to fill the address block, the line-item list, the totals and the timestamps. A when over
 * the order status then decides which detail rows are visible, what the three bottom buttons say
 * and which of the helper methods each button calls. The helpers either open another fragment
 * through startFragment, open a chat through ChatFragment, or show a toast.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.orEmpty
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.payChannelStr
import com.cloud.anybuy.v2.ui.buyer.OrderMxAdapter
import com.cloud.anybuy.v2.ui.chat.ChatFragment
import com.cloud.anybuy.v2.ui.logistics.DeliveryFragment
import com.cloud.anybuy.v2.ui.logistics.LogisticsOrderDetailFragment
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView

class BusinessOrderDetailFragment:BaseFragmentV2() {
    /**
     * Held only in memory; nothing here writes it to arguments or saved state. If it is still null
     * when the view is created, only the toolbar and the empty list are set up, and every other
     * view keeps its layout defaults.
     */
    private var order: Order? = null
    /**
     * Must be called before onViewCreated runs, because the order is read only there and later
     * calls do not refresh the screen.
     */
    fun setOrder(order: Order?) {
        this.order = order
    }

    /**
     * Assigned in onViewCreated, so touching it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: OrderMxAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
                R.layout.business_fragment_order_detail,
                null,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same toolbar is looked up twice, once for the title and once for the back arrow,
        // which delegates to the host activity's back handling.
        view.findViewById<CenterToolBar>(R.id.toolBar).setTitle("订单详情")
        view.findViewById<CenterToolBar>(R.id.toolBar)
                .setNavigationOnClickListener { activity?.onBackPressed() }
        // The selected state is set before the status branch, so it stays on whatever text and
        // visibility that branch later gives the right button.
        view.findViewById<Button>(R.id.btRight).isSelected = true

        // Throws if the fragment is not attached. The non-null context is reused for both the
        // adapter and the layout manager.
        val context = context!!
        adapter = OrderMxAdapter(context)
        view.findViewById<EasyRecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(context))
        view.findViewById<EasyRecyclerView>(R.id.recycler).adapter = adapter

        order?.let { order ->
            view.findViewById<TextView>(R.id.tvBuyerName).text = "收货人: ${order.addresseeName}"
            view.findViewById<TextView>(R.id.tvPhone).text = order.addresseePhone.toString()
            view.findViewById<TextView>(R.id.tvAddress).text = "收货地址: ${order.addresseeAddress} "
            // Clearing before addAll keeps a second pass through onViewCreated from stacking
            // duplicate rows. A null item list still reaches addAll, and the adapter decides how
            // to handle it.
            adapter.clear()
            adapter.addAll(order.orderMxList)
            // The item count falls back to 0 when the list is null. For example, three line items
            // and an amount of 59.9 give the count 3 and the price 59.9 in the label.
            view.findViewById<TextView>(R.id.tvTotal).text = "合计${order.orderMxList?.size?:0}件商品 合计: ¥${order.amount}"

            // The rider row is hidden for every status, including any status no branch below
            // handles.
            view.findViewById<RelativeLayout>(R.id.rlRider).visibility = View.GONE

            view.findViewById<TextView>(R.id.tvOrderId).text = "订单编号: ${order.id}"
            view.findViewById<TextView>(R.id.tvCreateTime).text = "下单时间：${order.createTime}"
            // Each branch sets the visibility of every detail row explicitly, so the result does
            // not depend on the layout's defaults. A status outside these five cases leaves the
            // rows, buttons and state label exactly as inflated.
            when (order.status) {
                // Unpaid orders have no payment, shipping or completion times, so only the note
                // row stays. The single remaining action is contacting the buyer, placed on the
                // right button.
                Order.STATUS_WAIT_PAY -> {
                    view.findViewById<TextView>(R.id.tvState).text = "待买家付款"
                    view.findViewById<TextView>(R.id.tvPayType).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvPayTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvSendTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvNote).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvNote).text =
                            "备注: ${order.remark.orEmpty()}"
                    // INVISIBLE rather than GONE keeps the empty button slots taking up space, so
                    // the right button does not move.
                    view.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btMiddle).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btRight).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btRight).text = "联系买家"
                    view.findViewById<Button>(R.id.btRight).setOnClickListener { openChat(order) }
                }
                // A paid order waiting to ship shows the payment rows. The right button leads to
                // the delivery screen with the full order object.
                Order.STATUS_WAIT_DELIVERY -> {
                    view.findViewById<TextView>(R.id.tvPayType).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvPayType).text =
                            "支付方式：${order.payChannelStr()}"
                    view.findViewById<TextView>(R.id.tvPayTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvPayTime).text =
                            "付款时间：${order.payTime.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvSendTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvNote).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvNote).text =
                            "备注: ${order.remark.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvState).text = "已支付"
                    view.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btMiddle).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btRight).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btMiddle).text = "联系买家"
                    view.findViewById<Button>(R.id.btRight).text = "发货"

                    view.findViewById<Button>(R.id.btMiddle).setOnClickListener { openChat(order) }
                    view.findViewById<Button>(R.id.btRight).setOnClickListener { openDelivery(order) }
                }
                // Once shipped, the shipping time row appears and the right button opens the
                // logistics detail screen by order id.
                Order.STATUS_DELIVERY -> {
                    view.findViewById<TextView>(R.id.tvPayType).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvPayType).text =
                            "支付方式：${order.payChannelStr()}"
                    view.findViewById<TextView>(R.id.tvPayTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvPayTime).text =
                            "付款时间：${order.payTime.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvSendTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvSendTime).text =
                            "发货时间：${order.postTime.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvDealTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvNote).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvNote).text =
                            "备注: ${order.remark.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvState).text = "卖家已发货"
                    view.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btMiddle).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btRight).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btMiddle).text = "联系买家"
                    view.findViewById<Button>(R.id.btRight).text = "查看物流"

                    view.findViewById<Button>(R.id.btMiddle).setOnClickListener { openChat(order) }
                    view.findViewById<Button>(R.id.btRight).setOnClickListener { openLogistics(order) }
                }
                // A received order adds the sign-off time row. The right button only shows a
                // toast, because showCommentNotice has no screen to open.
                Order.STATUS_RECEIVED -> {
                    view.findViewById<TextView>(R.id.tvPayType).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvPayType).text =
                            "支付方式：${order.payChannelStr()}"
                    view.findViewById<TextView>(R.id.tvPayTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvPayTime).text =
                            "付款时间：${order.payTime.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvSendTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvSendTime).text =
                            "发货时间：${order.postTime.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvDealTime).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvDealTime).text =
                            "签收时间：${order.confirmTime.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvDealTime2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvNote).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvNote).text =
                            "备注: ${order.remark.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvState).text = "已完成"
                    view.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btMiddle).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btRight).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btMiddle).text = "联系买家"
                    view.findViewById<Button>(R.id.btRight).text = "查看评价"

                    view.findViewById<Button>(R.id.btMiddle).setOnClickListener { openChat(order) }
                    view.findViewById<Button>(R.id.btRight).setOnClickListener { showCommentNotice(order) }
                }
                // All three buttons are made invisible, so the text and listeners set after this
                // point have no visible effect: an invisible view gets no clicks.
                Order.STATUS_CANCEL -> {
                    view.findViewById<TextView>(R.id.tvPayType).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvPayTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvSendTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvDealTime2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvNote).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvNote).text =
                            "备注: ${order.remark.orEmpty()}"
                    view.findViewById<TextView>(R.id.tvState).text = "已取消"
                    view.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btMiddle).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btRight).visibility = View.INVISIBLE
                    view.findViewById<Button>(R.id.btMiddle).text = "联系买家"
                    view.findViewById<Button>(R.id.btRight).text = "查看评价"

                    view.findViewById<Button>(R.id.btMiddle).setOnClickListener { openChat(order) }
                    view.findViewById<Button>(R.id.btRight).setOnClickListener { showCommentNotice(order) }
                }
            }
        }
    }

    /**
     * Passes only the order id, so the logistics screen is expected to load the rest of the order
     * itself. showPayButton is turned off because a seller is viewing the order.
     */
    fun openLogistics(order: Order) {
        val fragment = LogisticsOrderDetailFragment()
        fragment.orderId = order.id
        fragment.showPayButton = false
        startFragment(fragment)
    }

    /**
     * The order parameter is ignored; each call shows the same toast.
     */
    fun showCommentNotice(order: Order) {
        showToast("评论正在上线中...")
    }

    /**
     * Takes the signed-in user from whatever value the repository's user detail currently holds,
     * without fetching it again. If either the user id or the buyer id is missing, an empty string
     * is passed in its place.
     */
    fun openChat(order: Order) {
        val user = RepositoryHolder.getRepository2().getUserDetail().value
        ChatFragment.start(user?.user?.id ?: "", order.buyerId ?: "")
    }

    /**
     * Hands over the whole order object rather than an id, so the delivery screen works on the
     * same instance this fragment shows.
     */
    fun openDelivery(order: Order) {
        val fragment = DeliveryFragment()
        fragment.order = order
        startFragment(fragment)
    }

    /**
     * Adds nothing beyond the base class. The adapter and order are kept across view recreation,
     * and onViewCreated rebuilds the screen from them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
