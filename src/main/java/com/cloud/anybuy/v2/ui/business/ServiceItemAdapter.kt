/*
 * Shows service items as checkboxes and writes each toggle back into the item's checked flag.
 * getCheckedItems then reads those flags, so the selection lives in the data, not in the views.
 */
package com.cloud.anybuy.v2.ui.business

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.event.ServiceItem
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class ServiceItemAdapter(context: Context) : RecyclerArrayAdapter<ServiceItem>(context) {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    class ViewHolder(parent: ViewGroup) : BaseViewHolder<ServiceItem>(parent, R.layout.good_recycler_item_service) {
        override fun setData(data: ServiceItem?) {
            super.setData(data)
            // A null item leaves the row with whatever it showed before.
            data ?: return
            // Clearing the listener first matters: setting isChecked on a recycled row would
            // otherwise fire the previous item's listener and overwrite that item's flag.
            itemView.findViewById<CheckBox>(R.id.cbService).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.cbService).text = data.name
            itemView.findViewById<CheckBox>(R.id.cbService).isChecked = data.checked
            itemView.findViewById<CheckBox>(R.id.cbService).setOnCheckedChangeListener { buttonView, isChecked ->
                data.checked = isChecked
            }
        }

    }

    /**
     * Returns items in adapter order, reflecting every toggle made so far.
     */
    fun getCheckedItems(): List<ServiceItem> {
        return allData.filter { it.checked }
    }
}
