/*
 * Lists a good's price entries, each bound as one multi-line text of format, stock, price,
 * discount price and postage. Each row's delete button asks for confirmation in an options dialog
 * and, on a positive answer, removes that entry from the adapter's data.
 */
package com.cloud.anybuy.v2.ui.business

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.api.getGoodFormatStr
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class PriceEntityAdapter(context: Context) : RecyclerArrayAdapter<Price>(context) {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<Price>(parent, R.layout.good_recycler_item_format_list) {
        override fun setData(data: Price) {
            super.setData(data)
            // getGoodFormatStr can yield null, in which case the format line is left empty.
            val priceFormatStr = data.getGoodFormatStr()
            itemView.findViewById<TextView>(R.id.tvFormat).text = "规格:  ${priceFormatStr?.desc
                    ?: ""}\n库存:  ${data.count}件\n价钱:  ¥${data.price}\n优惠价:  ¥${data.discountPrice}\n邮费:  ¥${data.postage}"
            // The listener is rebound on every bind and captures this call's data, so a recycled
            // row deletes the entry it now shows.
            itemView.findViewById<Button>(R.id.btDelete).setOnClickListener {
                //删除
                showOptionsDialog(context, "是否删除此规格?", onPositive = {
                    remove(data)
                })
            }
        }

    }
}
