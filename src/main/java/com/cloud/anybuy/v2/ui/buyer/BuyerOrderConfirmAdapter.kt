/*
 * Binds each Good being bought into a confirmation row showing its picture, name, title, price
 * with discount, quantity, chosen format and a per-row subtotal. A null quantity is shown as 0 in
 * both the count and the summary line.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import com.cloud.anybuy.v2.repository.api.getGoodFormatStr
import com.cloud.anybuy.v2.repository.api.priceAndDiscount
import com.cloud.anybuy.v2.util.subtotalOf
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.ui.widget.RoundImageView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class BuyerOrderConfirmAdapter( context: Context): RecyclerArrayAdapter<Good>(context) {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    /**
     * The holder is declared without inner, so it keeps no reference to the adapter and works only
     * from the Good it is given.
     */
    class ViewHolder(parent: ViewGroup): BaseViewHolder<Good>(parent,R.layout.buyer_recycler_item_order_confirm) {
        override fun setData(data: Good?) {
            super.setData(data)
            data?.let {
                Glide.with(itemView.findViewById<RoundImageView>(R.id.ivPic))
                        .load(toResourceUrl(data.picture0))
                        .into(itemView.findViewById<RoundImageView>(R.id.ivPic))
                itemView.findViewById<TextView>(R.id.tvName).text = data.name
                itemView.findViewById<TextView>(R.id.tvDesc).text = data.title
                itemView.findViewById<TextView>(R.id.tvPrice).text = data.priceAndDiscount()
                itemView.findViewById<TextView>(R.id.tvBuyCount).text = "x"+(data.number?:0)
                // The format text comes from the buy price resolved for the good. A null at either
                // call sets the text to null, which clears it.
                itemView.findViewById<TextView>(R.id.tvFormat).text = data.getBuyPrice()?.getGoodFormatStr()?.desc
                // Unlike the order list, this count is units of one good. For example, number 3
                // shows 3 items alongside the amount that subtotalOf returns.
                itemView.findViewById<TextView>(R.id.tvStatistics).text = "合计${data.number?:0}件商品 合计:¥${data.subtotalOf()}"
            }
        }
    }
}
