/*
 * Lists GoodsType items for the goods type picker. Each row inflates the shared
 * areapicker_recycler_item layout and shows the item's type text. GoodTypePickerView fills the
 * adapter and reads clicked items back with getItem.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.areapicker_recycler_item.view.*

class GoodsTypeAdapter(context: Context) : RecyclerArrayAdapter<GoodsType>(context) {
    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<*>? {
        return ViewHolder(parent)
    }

    // parent must not be null: the !! throws a NullPointerException, since the row is inflated
    // from the parent's context.
    class ViewHolder(parent: ViewGroup?) : BaseViewHolder<GoodsType>(
        LayoutInflater.from(parent!!.context).inflate(R.layout.areapicker_recycler_item, parent, false)
    ) {
        override fun setData(data: GoodsType?) {
            super.setData(data)
            // A null item leaves whatever text the recycled row already had.
            data?.let {
                itemView.tvName.text = data.type
            }
        }
    }
}
