/*
 * Binds Exchange records to list rows: the adapter creates a ViewHolder for each row, and each
 * holder fills its time and points views from the record it is given.
 */
package com.cloud.anybuy.v2.ui.partner

import android.content.Context
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Exchange
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.partner_recycler_exchange_list.view.*

class ExchangeAdapter(
        context: Context
) : RecyclerArrayAdapter<Exchange>(context) {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*>
            = ViewHolder(parent!!)

    class ViewHolder(parent: ViewGroup) : BaseViewHolder<Exchange>(parent, R.layout.partner_recycler_exchange_list) {
        override fun setData(data: Exchange?) {
            super.setData(data)
            data?.let {
                itemView.tvTime.text = it.createTime
                // The count is followed by a points suffix, so a count of 50 shows as 50 and the
                // suffix. A null record skips both lines, so a recycled row keeps its earlier
                // text.
                itemView.tvIntegral.text = "${it.count}积分"
            }
        }

    }
}
