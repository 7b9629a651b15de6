/*
 * Lists AreaData items in rows inflated from the shared areapicker_recycler_item layout. Each row
 * shows the areaname of the item's nested data object.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.AreaData
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.areapicker_recycler_item.view.*

class PlaceAdapter(context: Context) : RecyclerArrayAdapter<AreaData>(context) {
    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<*>? {
        return ViewHolder(parent)
    }

    // parent must not be null: the !! throws a NullPointerException, because inflation needs the
    // parent's context.
    class ViewHolder(parent: ViewGroup?) : BaseViewHolder<AreaData>(
        LayoutInflater.from(parent!!.context).inflate(R.layout.areapicker_recycler_item, parent, false)
    ) {
        override fun setData(data: AreaData?) {
            super.setData(data)
            // A null item skips binding, so a recycled row keeps its previous name.
            data?.let {
                itemView.tvName.text = data.data.areaname
            }
        }
    }
}
