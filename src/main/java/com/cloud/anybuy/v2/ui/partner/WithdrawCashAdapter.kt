/*
 * Lists string options with at most one selected. Tapping a row calls toggleSelection, which
 * updates selectedPosition and notifies only the rows affected. Those holders rebind and recompute
 * their selected state from selectedPosition, and getSelectedItem reads the current choice.
 */
package com.cloud.anybuy.v2.ui.partner

import android.content.Context
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.partner_recycler_withdrawcash.view.*

class WithdrawCashAdapter(context: Context) : RecyclerArrayAdapter<String>(context) {

    // A value of -1 means nothing is selected. Only toggleSelection changes it.
    var selectedPosition = -1
        private set

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<String>(parent, R.layout.partner_recycler_withdrawcash) {
        override fun setData(data: String?) {
            super.setData(data)
            data?.let {
                itemView.btItem.text = it
                // Selection is taken from adapter state at bind time, so a recycled holder never
                // shows another row's highlight.
                itemView.btItem.isSelected = selectedPosition == dataPosition
                itemView.btItem.setOnClickListener {
                    toggleSelection(dataPosition)
                }
            }

        }

    }

    fun toggleSelection(position: Int) {
        val previousPosition = selectedPosition
        when {
            // Tapping the selected row again clears the selection.
            previousPosition == position -> {
                selectedPosition = -1
                notifyItemChanged(position)
            }
            else -> {
                selectedPosition = position
                notifyItemChanged(position)
                // For example, with row 2 selected, tapping row 5 selects 5 and redraws rows 5 and
                // 2.
                if (previousPosition != -1) notifyItemChanged(previousPosition)
            }
        }
    }

    // Returns null while nothing is selected, and otherwise the string at the selected position.
    fun getSelectedItem() = selectedPosition.let {
        when {
            it != -1 -> getItem(it)
            else -> null
        }
    }
}
