/*
 * Binds CarType items to rows inflated from cartype_picker_recycler_item: RecyclerArrayAdapter
 * calls onCreateItemViewHolder to make each row and setData to fill it with the item's carType
 * text.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.CarType
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class CarTypeAdapter(context: Context) : RecyclerArrayAdapter<CarType>(context) {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent)
    }

    /**
     * parent is forced non-null because its context is needed to inflate. The row is inflated with
     * attachToRoot false so the recycler can attach it.
     */
    class ViewHolder(parent: ViewGroup?) : BaseViewHolder<CarType>(LayoutInflater.from(parent!!.context).inflate(R.layout.cartype_picker_recycler_item, parent, false)) {
        override fun setData(data: CarType?) {
            super.setData(data)
            // A null item leaves tvName holding whatever a recycled row showed before.
            if (data != null) {
                val tvName = itemView.findViewById<TextView>(R.id.tvName)
                tvName.text = data.carType
            }
        }

    }


}
