/*
 * Shows the lines of an order as read-only rows in a recycler list, one row per OrderMx, with its
 * picture, name, title, price, chosen format and quantity. The adapter only creates ViewHolders.
 * Binding happens in setData, which gets the format text through two nested JSON decodes.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.content.Context
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodFormatStr
import com.cloud.anybuy.v2.repository.api.OrderMx
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.buyer_recycler_item_order_detail.view.*

/**
 * 订单明细详情
 */
class OrderMxAdapter(
    context: Context
) : RecyclerArrayAdapter<OrderMx>(context) {

    override fun onCreateItemViewHolder(
        group: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<*> {
        // The parent group must be non-null; a null group throws here.
        return ViewHolder(group!!)
    }


    class ViewHolder(
        group: ViewGroup
    ) : BaseViewHolder<OrderMx>(
        group,
        R.layout.buyer_recycler_item_order_detail
    ) {

        override fun setData(data: OrderMx?) {
            super.setData(data)
            if (data == null) return

            Glide.with(itemView.ivPic)
                .load(toResourceUrl(data.picture0)).into(itemView.ivPic)

            itemView.tvName.text = data.name
            itemView.tvDesc.text = data.title
            itemView.tvPrice.text = "¥${data.price}"


            // format holds JSON for a Price, and that Price's formatStr is itself a JSON string,
            // so a second decode produces the GoodFormatStr. If either value is missing, the
            // format text is set to null, so a recycled row does not keep the previous item's
            // text.
            val price: Price? = data.format.fromJson(Price::class.java)
            val formatStr : GoodFormatStr? = if (price != null && price.formatStr != null){
                (price.formatStr?.fromJson(GoodFormatStr::class.java))
            }else{
                null
            }
            itemView.tvFormat.text = formatStr?.desc
            itemView.tvBuyCount.text = "x${data.number}"
        }

    }
}
