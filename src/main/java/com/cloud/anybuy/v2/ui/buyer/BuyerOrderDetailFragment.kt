/*
 * Shows one buyer order's details: the order is handed in through setOrder, and onViewCreated
 * fills the recipient, line items, timestamps and note from it. The order status then decides
 * which payment and shipping rows are visible, and what the three bottom buttons do. Those buttons
 * lead to chat, cancellation, payment, logistics or evaluation, each via a method that takes the
 * same order object. Order must be set before the view is created, because onViewCreated reads it
 * only once.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.postDelayed
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.orEmpty
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.OrderCancelBuyerReq
import com.cloud.anybuy.v2.repository.api.orderCancel
import com.cloud.anybuy.v2.repository.api.payChannelStr
import com.cloud.anybuy.v2.ui.chat.ChatFragment
import com.cloud.anybuy.v2.ui.logistics.LogisticsOrderDetailFragment
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.payByTradeNumber
import com.cloud.anybuy.v2.util.subscribe
import kotlinx.android.synthetic.main.buyer_fragment_order_detail.*

class BuyerOrderDetailFragment : BaseFragmentV2() {

    // Plain field, not read from savedInstanceState; onViewCreated reads it once, so a later
    // setOrder call does not refresh a view already shown.
    private var order: Order? = null

    fun setOrder(order: Order?) {
        this.order = order
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null root means the view is not attached here and the root's layout attributes are
        // not resolved against the container.
        return inflater.inflate(R.layout.buyer_fragment_order_detail, null, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = ""
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        // Sets the selected state, which state-list drawables on the right button can react to.
        btRight.isSelected = true
        // Creates the lateinit adapter before any other use; reading adapter before this line
        // throws UninitializedPropertyAccessException.
        adapter = OrderMxAdapter(context!!)
        recycler.setLayoutManager(LinearLayoutManager(context!!))
        recycler.adapter = adapter
        // Toolbar, adapter and list are set up even with no order; a null order returns here,
        // leaving every field at its layout default.
        val order = this.order ?: return
        tvBuyerName.text = "${order.addresseeName}"
        tvPhone.text = "${order.addresseePhone}"
        tvAddress.text = "${order.addresseeAddress}"
        // Clearing first keeps a recreated view from listing the same line items twice.
        adapter.clear()
        adapter.addAll(order.orderMxList)
        // Builds the text from the line-item count (0 when the list is null) followed directly by
        // the amount.
        tvTotal.text = "${order.orderMxList?.size ?: 0}${order.amount}"
        rlRider.visibility = View.GONE
        tvOrderId.text = "${order.id}"
        tvCreateTime.text = "${order.createTime}"
        // Exactly five statuses are handled; any other value matches no branch, so visibility and
        // button listeners stay as the layout defines them.
        when (order.status) {
            Order.STATUS_WAIT_PAY -> {
                tvState.text = ""
                tvPayType.visibility = View.GONE
                tvPayTime.visibility = View.GONE
                tvSendTime.visibility = View.GONE
                tvDealTime.visibility = View.GONE
                tvDealTime2.visibility = View.GONE
                tvNote.visibility = View.VISIBLE
                tvNote.text = "${order.remark.orEmpty()}"
                btLeft.visibility = View.VISIBLE
                btMiddle.visibility = View.VISIBLE
                btRight.visibility = View.VISIBLE
                btLeft.text = ""
                btMiddle.text = ""
                btRight.text = ""
                // These listeners capture the local non-null order, not the field, so a later
                // setOrder does not change what they act on.
                btLeft.setOnClickListener { openChat(order) }
                btMiddle.setOnClickListener { cancelOrder(order) }
                btRight.setOnClickListener { payOrder(order) }
            }
            Order.STATUS_WAIT_DELIVERY -> {
                tvState.text = ""
                tvPayType.visibility = View.VISIBLE
                tvPayTime.visibility = View.VISIBLE
                tvPayType.text = order.payChannelStr() ?: ""
                tvPayTime.text = order.payTime ?: ""
                tvSendTime.visibility = View.GONE
                tvDealTime.visibility = View.GONE
                tvDealTime2.visibility = View.GONE
                tvNote.visibility = View.VISIBLE
                tvNote.text = "${order.remark.orEmpty()}"
                // INVISIBLE, unlike GONE, keeps the buttons' space, so the right button stays in
                // its usual place.
                btLeft.visibility = View.INVISIBLE
                btMiddle.visibility = View.INVISIBLE
                btRight.visibility = View.VISIBLE
                btMiddle.text = ""
                btRight.text = ""
                btMiddle.setOnClickListener { }
                btRight.setOnClickListener { openChat(order) }
            }
            Order.STATUS_DELIVERY -> {
                tvPayType.visibility = View.VISIBLE
                tvPayType.text = "${(order.payChannelStr()).orEmpty()}"
                tvPayTime.visibility = View.VISIBLE
                tvPayTime.text = "${order.payTime.orEmpty()}"
                tvSendTime.visibility = View.VISIBLE
                tvSendTime.text = "${order.postTime.orEmpty()}"
                tvDealTime.visibility = View.GONE
                tvDealTime2.visibility = View.GONE
                tvNote.visibility = View.VISIBLE
                tvNote.text = "${order.remark.orEmpty()}"
                tvState.text = ""
                btLeft.visibility = View.VISIBLE
                btMiddle.visibility = View.VISIBLE
                btRight.visibility = View.VISIBLE
                btLeft.text = ""
                btMiddle.text = ""
                btRight.text = ""
                btLeft.setOnClickListener { openChat(order) }
                btMiddle.setOnClickListener { openLogistics(order) }
                btRight.setOnClickListener { confirmDelivery(order) }
            }
            // Received orders also show the confirmation time, and the right button leads to
            // evaluation.
            Order.STATUS_RECEIVED -> {
                tvPayType.visibility = View.VISIBLE
                tvPayType.text = "${(order.payChannelStr()).orEmpty()}"
                tvPayTime.visibility = View.VISIBLE
                tvPayTime.text = "${order.payTime.orEmpty()}"
                tvSendTime.visibility = View.VISIBLE
                tvSendTime.text = "${order.postTime.orEmpty()}"
                tvDealTime.visibility = View.VISIBLE
                tvDealTime.text = "${order.confirmTime.orEmpty()}"
                tvDealTime2.visibility = View.GONE
                tvNote.visibility = View.VISIBLE
                tvNote.text = "${order.remark.orEmpty()}"
                tvState.text = ""
                btLeft.visibility = View.VISIBLE
                btMiddle.visibility = View.VISIBLE
                btRight.visibility = View.VISIBLE
                btLeft.text = ""
                btMiddle.text = ""
                btRight.text = ""
                btLeft.setOnClickListener { openChat(order) }
                btMiddle.setOnClickListener { openLogistics(order) }
                btRight.setOnClickListener { evaluateOrder(order) }
            }
            Order.STATUS_CANCEL -> {
                // Payment rows appear only when both the pay time and the pay channel are
                // non-null; if either is missing, both rows are hidden.
                if (order.payTime != null && order.payChannel != null) {
                    tvPayType.visibility = View.VISIBLE
                    tvPayTime.visibility = View.VISIBLE
                    tvPayType.text = order.payChannelStr() ?: ""
                    tvPayTime.text = order.payTime ?: ""
                } else {
                    tvPayType.visibility = View.GONE
                    tvPayTime.visibility = View.GONE
                }
                tvSendTime.visibility = View.GONE
                tvDealTime.visibility = View.GONE
                tvDealTime2.visibility = View.GONE
                tvNote.visibility = View.VISIBLE
                tvNote.text = "${order.remark.orEmpty()}"
                tvState.text = ""
                btLeft.visibility = View.INVISIBLE
                btMiddle.visibility = View.INVISIBLE
                btRight.visibility = View.VISIBLE
                btLeft.text = ""
                btMiddle.text = ""
                btRight.text = ""
                btMiddle.setOnClickListener { openLogistics(order) }
                btRight.setOnClickListener { openChat(order) }
            }
        }
    }

    fun cancelOrder(order: Order) {
        // The cancel request runs only after the dialog's positive choice. The subscription is
        // bound to the view's lifetime, so a response after onDestroyView is not delivered.
        showOptionsDialog(context!!, "", onPositive = {
            RepositoryHolder.getRepository2().orderCancel(OrderCancelBuyerReq(order.id ?: ""))
                    .subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>(this) {
                        // super.onNext runs before the toast and popChild, which leaves this
                        // screen once the cancel response arrives.
                        override fun onNext(t: BaseResp) {
                            super.onNext(t)
                            showToast("")
                            popChild()
                        }
                    })
        })
    }

    // A null trade number is sent as an empty string. After payment succeeds, the success screen
    // is opened one posted step later through startWithPopTo, which targets
    // BuyerOrderConfirmFragment with the flag true.
    fun payOrder(order: Order) {
        payByTradeNumber(order.tradeNumber ?: "", onPaid = {
            postDelayed {
                val fragment = BuyerOrderPaySuccessFragment()
                startWithPopTo(fragment, BuyerOrderConfirmFragment::class.java, true)
            }
        })
    }

    fun openLogistics(order: Order) {
        val fragment = LogisticsOrderDetailFragment()
        // Order id and showPayButton are set on the new fragment before it is started, so its view
        // can read them.
        fragment.orderId = order.id
        fragment.showPayButton = false
        startFragment(fragment)
    }

    fun openChat(order: Order) {
        // The current user id comes from the repository's cached user detail value. If that value
        // or its user is not loaded, an empty id is passed, and a missing seller id becomes empty
        // in the same way.
        ChatFragment.start(RepositoryHolder.getRepository2().getUserDetail().value?.user?.id
                ?: "", order.sellerId ?: "")
    }

    fun evaluateOrder(order: Order) {
        val fragment = BuyerEvaluateFragment()
        // Passes the same Order instance on instead of a copy, so the evaluation screen sees the
        // fields shown here.
        fragment.setOrder(order)
        startFragment(fragment)
    }

    fun confirmDelivery(order: Order) {
    }

    // Assigned only in onViewCreated.
    lateinit var adapter: OrderMxAdapter

    // Only forwards to the superclass; the bound cancel subscription is tied to this view
    // lifecycle through bindUntilDestroyView.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
