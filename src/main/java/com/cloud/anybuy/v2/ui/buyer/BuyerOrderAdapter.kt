/*
 * Binds buyer orders into list rows that each show the order's goods lines, a total, a status
 * label and two action buttons. On each bind the row's goods container is trimmed or grown to
 * match the order's goods count, and then every child is filled from the goods entry at the same
 * index. The order's status picks the label and the button texts. It also picks which of the
 * listener properties each button forwards to, passing the order and its data position.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodFormatStr
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.arch.ui.widget.RoundImageView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class BuyerOrderAdapter( context: Context): RecyclerArrayAdapter<Order>(context) {
    /**
     * Each callback gets the clicked order and its data position. They are read only when a click
     * happens, so a callback assigned after rows are bound still takes effect, and one left null
     * makes its button do nothing.
     */
    var cancelListener : ((order: Order, position:Int)->Unit)? = null
    var payListener : ((order: Order, position:Int)->Unit)? = null
    var logisticsListener : ((order: Order, position:Int)->Unit)? = null
    var contactSellerListener : ((order: Order, position:Int)->Unit)? = null
    var confirmReceiptListener : ((order: Order, position:Int)->Unit)? = null
    var reviewListener : ((order: Order, position:Int)->Unit)? = null

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // The parent is passed straight into the holder's layout inflation, and the non-null
        // assertion throws if the adapter is ever handed a null parent.
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(parent: ViewGroup): BaseViewHolder<Order>(parent,R.layout.buyer_recycler_item_order) {
        override fun setData(order: Order?) {
            super.setData(order)
            // The right button's selected state is set on every bind, whatever the order's status.
            itemView.findViewById<Button>(R.id.btRight).isSelected = true
            order?.let {
                // A recycled row still holds the goods views from its previous order. With 3
                // children and an order of 1 entry, the 2 views from index 1 are removed; with 1
                // child and 3 entries, 2 views are inflated. Either way exactly size children
                // remain.
                var childCount = itemView.findViewById<LinearLayout>(R.id.llGoods).childCount
                var size = order.orderMxList?.size ?: 0
                if(childCount>size){
                    itemView.findViewById<LinearLayout>(R.id.llGoods).removeViews(size,childCount-size)
                }else if(childCount<size){
                    for(i in 0 until size - childCount ){
                        // Inflating with a null parent skips the root's layout attributes, so
                        // addView gives the child the container's default layout params.
                        var child =  LayoutInflater.from(context).inflate(R.layout.view_order_good,null,false)
                        itemView.findViewById<LinearLayout>(R.id.llGoods).addView(child)
                    }
                }
                // After the resize, child index and goods index line up one to one.
                for(i in 0 until size){
                    var child = itemView.findViewById<LinearLayout>(R.id.llGoods).getChildAt(i)
                    var good  = order.orderMxList?.getOrNull(i)
                    good?.let {
                        Glide.with(child.findViewById<RoundImageView>(R.id.ivPic))
                                .load(toResourceUrl(good.picture0))
                                .into(child.findViewById<RoundImageView>(R.id.ivPic))
                        child.findViewById<TextView>(R.id.tvName).text = good.name
                        child.findViewById<TextView>(R.id.tvDesc).text = good.title
                        // The price is shown as the raw value after a yen sign, with no number
                        // formatting.
                        child.findViewById<TextView>(R.id.tvPrice).text = "¥"+good.price
                        // The format field is JSON for a Price whose formatStr is itself JSON for
                        // a GoodFormatStr. If either step yields null, the format text is set to
                        // null, which clears text left from an earlier bind.
                        var price = good.format.fromJson(Price::class.java)
                        var format = price?.formatStr?.let { it.fromJson(GoodFormatStr::class.java) }
                        child.findViewById<TextView>(R.id.tvFormat).text = format?.desc
                        child.findViewById<TextView>(R.id.tvCount).text = "x"+good.number
                    }
                }
                // The count here is the number of goods lines, not units; an order with two lines
                // of 3 pieces each shows 2.
                itemView.findViewById<TextView>(R.id.tvTotal).text =
                    "合计${size}件商品 合计: ¥${order.amount}"
                // Each of the five branches rewrites the label, both button texts and both click
                // listeners, so a recycled row doesn't keep the previous order's actions. A status
                // matching none of them leaves the row as the last bind set it.
                if(order.status== Order.STATUS_WAIT_PAY){//待买家付款
                    itemView.findViewById<TextView>(R.id.tvState).text = "待买家付款"
                    itemView.findViewById<Button>(R.id.btLeft).text = "取消订单"
                    itemView.findViewById<Button>(R.id.btRight).text = "付款"
                    // The left button is made visible again because the wait-delivery and cancel
                    // branches hide it on rows that may be reused.
                    itemView.findViewById<Button>(R.id.btLeft).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {
                        // dataPosition is read inside the lambda, so its value is taken at click
                        // time rather than at bind time.
                        cancelListener?.invoke(order,dataPosition)
                    }
                    itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                        payListener?.invoke(order,dataPosition)
                    }
                }else if(order.status == Order.STATUS_WAIT_DELIVERY) { //等待卖家发货
                    itemView.findViewById<TextView>(R.id.tvState).text = "买家已付款"
                    // INVISIBLE hides the left button but keeps its space in the layout.
                    itemView.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    // Only this branch and the cancel branch set the right button's visibility;
                    // the other branches leave it as an earlier bind set it.
                    itemView.findViewById<Button>(R.id.btRight).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btLeft).text = "查看物流"
                    itemView.findViewById<Button>(R.id.btRight).text = "联系卖家"
                    itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {
                        logisticsListener?.invoke(order,dataPosition)
                    }
                    itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                        contactSellerListener?.invoke(order,dataPosition)
                    }
                }else if(order.status == Order.STATUS_DELIVERY){ //待收货
                    itemView.findViewById<TextView>(R.id.tvState).text = "卖家已发货"
                    itemView.findViewById<Button>(R.id.btLeft).text = "查看物流"
                    itemView.findViewById<Button>(R.id.btLeft).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btRight).text = "确认收货"
                    itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {
                        logisticsListener?.invoke(order,dataPosition)
                    }
                    itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                        confirmReceiptListener?.invoke(order,dataPosition)
                    }
                }else if(order.status == Order.STATUS_RECEIVED) { //交易完成
                    itemView.findViewById<TextView>(R.id.tvState).text = "交易成功"
                    itemView.findViewById<Button>(R.id.btLeft).text = "查看物流"
                    itemView.findViewById<Button>(R.id.btRight).text = "评价"
                    itemView.findViewById<Button>(R.id.btLeft).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {
                        logisticsListener?.invoke(order,dataPosition)
                    }
                    itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                        reviewListener?.invoke(order,dataPosition)
                    }
                }else if(order.status == Order.STATUS_CANCEL) {//取消订单
                    itemView.findViewById<TextView>(R.id.tvState).text = "已取消"
                    itemView.findViewById<Button>(R.id.btLeft).text = "查看物流"
                    itemView.findViewById<Button>(R.id.btRight).text = "联系卖家"
                    itemView.findViewById<Button>(R.id.btLeft).visibility = View.INVISIBLE
                    itemView.findViewById<Button>(R.id.btRight).visibility = View.VISIBLE
                    // An empty listener replaces any handler that an earlier bind left on this
                    // reused button.
                    itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {

                    }
                    itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                        contactSellerListener?.invoke(order,dataPosition)
                    }
                }
            }
        }
    }
}
