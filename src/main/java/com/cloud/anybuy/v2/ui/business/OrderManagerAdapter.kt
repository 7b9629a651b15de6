/*
 * Fills one list row per Order in a seller's order list. Each row shows the order's id, a nested
 * goods list, amount, receiver, address, status text and remark. Status decides the labels,
 * visibility and click actions of the two buttons. Clicks pass that row's Order to one of the
 * three optional callbacks, which the host sets on the adapter. The callbacks are read when a
 * button is clicked, so the host may set them after rows are bound.
 */
package com.cloud.anybuy.v2.ui.business

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.ui.buyer.OrderMxAdapter
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.business_recycler_item_order.view.*

class OrderManagerAdapter(context: Context) : RecyclerArrayAdapter<Order>(context) {

    // Clicks call this with ?., so a button does nothing while its callback is null.
    var detailCallback: ((Order) -> Unit)? = null
    var shipCallback: ((Order) -> Unit)? = null
    var logisticsCallback: ((Order) -> Unit)? = null

    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // Each row inflates business_recycler_item_order into the parent RecyclerView gives here.
        return ViewHolder(group!!)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<Order>(parent, R.layout.business_recycler_item_order) {
        @SuppressLint("SetTextI18n")
        override fun setData(order: Order?) {
            super.setData(order)

            // 设置按钮样式
            itemView.btRight.isSelected = true

            // The right button is marked selected before this block on every bind, and only the
            // wait-pay branch clears that flag. This stops a recycled row from keeping the
            // previous order's style.
            order?.apply {
                itemView.tvOrderId.text = "订单编号: $id"
                itemView.llGoods.apply {
                    // 使用 ViewHolder 的 context
                    val adapter = OrderMxAdapter(this@ViewHolder.context)
                    // A new adapter and layout manager are built on each bind, so the nested list
                    // never keeps goods from a recycled row.
                    layoutManager = LinearLayoutManager(this@ViewHolder.context)
                    adapter.clear()
                    adapter.addAll(orderMxList)
                    // The local val shadows the RecyclerView's adapter property, so the receiver
                    // is qualified to assign it to llGoods.
                    this@apply.adapter = adapter
                }
                itemView.tvTotal.text = "订单金额: ¥$amount"
                // For example, this shows "收货人: name(phone)".
                itemView.tvBuyer.text = "收货人: $addresseeName($addresseePhone)"
                itemView.tvAddress.text = "收货地址: $addresseeAddress"
                // 待买家付款 已支付 已发货 已签收 已取消
                when (status) {
                    // Each branch sets both buttons' visibility again because rows are reused.
                    // INVISIBLE still reserves the hidden button's space.
                    Order.STATUS_WAIT_PAY -> {
                        itemView.tvState.text = "待买家付款"
                        itemView.btLeft.visibility = View.INVISIBLE
                        itemView.btRight.visibility = View.VISIBLE
                        itemView.btRight.text = "查看详情"
                        itemView.btRight.isSelected = false
                        itemView.btRight.setOnClickListener {
                            // Inside apply, this is the bound Order, which the lambda captures so
                            // the click reports this row's order.
                            detailCallback?.invoke(this)
                        }
                    }
                    Order.STATUS_WAIT_DELIVERY -> {
                        itemView.tvState.text = "已支付"
                        itemView.btLeft.text = "查看详情"
                        itemView.btRight.text = "发货"
                        itemView.btLeft.visibility = View.VISIBLE
                        itemView.btRight.visibility = View.VISIBLE
                        itemView.btLeft.setOnClickListener {
                            detailCallback?.invoke(this)
                        }
                        itemView.btRight.setOnClickListener {
                            shipCallback?.invoke(this)
                        }
                    }
                    Order.STATUS_DELIVERY -> {
                        itemView.tvState.text = "已发货"
                        itemView.btLeft.visibility = View.VISIBLE
                        itemView.btRight.visibility = View.VISIBLE
                        itemView.btLeft.text = "查看详情"
                        itemView.btRight.text = "物流信息"
                        itemView.btLeft.setOnClickListener {
                            detailCallback?.invoke(this)
                        }
                        itemView.btRight.setOnClickListener {
                            logisticsCallback?.invoke(this)
                        }
                    }
                    Order.STATUS_RECEIVED -> {
                        itemView.tvState.text = "已签收"
                        itemView.btLeft.text = "查看详情"
                        itemView.btRight.text = "查看评论"
                        itemView.btLeft.visibility = View.VISIBLE
                        itemView.btRight.visibility = View.VISIBLE
                        itemView.btLeft.setOnClickListener {
                            detailCallback?.invoke(this)
                        }
                        // The shared no-op listener replaces any lambda left on this button from
                        // an earlier binding of the view.
                        itemView.btRight.setOnClickListener(NoOpReceivedClickListener)
                    }
                    Order.STATUS_CANCEL -> {
                        itemView.tvState.text = "已取消"
                        itemView.btRight.visibility = View.VISIBLE
                        itemView.btLeft.visibility = View.INVISIBLE
                        itemView.btRight.text = "查看详情"
                        // The left button is hidden, but giving it the no-op listener still
                        // removes a callback lambda attached by a previous status.
                        itemView.btLeft.setOnClickListener(NoOpCancelClickListener) // 占位, 别处理
                        itemView.btRight.setOnClickListener {
                            detailCallback?.invoke(this)
                        }
                    }
                }
                // A null remark shows as "备注:无".
                itemView.tvNote.text = "备注:${remark ?: "无"}"
            }
        }
    }

}
