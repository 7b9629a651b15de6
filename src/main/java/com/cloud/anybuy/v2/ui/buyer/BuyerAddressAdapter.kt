/*
 * Shows buyer addresses as swipeable rows that display the name, the phone and the full address. A
 * highlighted tag goes in front of the address when the address is the default one. Taps on the
 * edit text and the delete button are passed to two nullable listeners that the host sets, so the
 * adapter itself never changes its data.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Address
import com.cloud.anybuy.v2.repository.api.fullAddress
import com.cloud.anybuy.v2.ui.widget.SwipeRecyclerArrayAdapter
import com.jallalor.arch.common.extensions.backgroundColor
import com.jallalor.arch.common.extensions.foregroundColor
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder

class BuyerAddressAdapter(context: Context) : SwipeRecyclerArrayAdapter<Address>(context) {

    /**
     * This is read when the tap happens, not when the row is bound, so it can be set at any time;
     * while it is null, edit taps do nothing.
     */
    var editListener: ((Address) -> Unit)? = null
    /**
     * Receives the tapped address and its data position, so the host can remove that row after
     * deleting it.
     */
    var deleteListener: ((Address, Int) -> Unit)? = null

    /**
     * Every row uses the same swipe container id, whatever its position.
     */
    override fun getSwipeLayoutResourceId(position: Int) = R.id.swipeLayout

    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(group!!)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<Address>(parent, R.layout.buyer_recycler_item_address) {

        override fun setData(item: Address?) {
            super.setData(item)
            // A null item returns before any view is touched, so the row keeps whatever an earlier
            // bind left in it.
            item ?: return

            itemView.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
                editListener?.invoke(item)
            }
            itemView.findViewById<TextView>(R.id.tvName).setText(item.name)
            itemView.findViewById<TextView>(R.id.tvPhone).setText(item.phone)
            val address = item.fullAddress()
            // Only the exact string "Y" marks the default; any other value takes the plain branch.
            if (item.isDefault == "Y") {
                val spanAddress = SpannableStringBuilder("")
                val tag = " 默认 ".backgroundColor(Color.parseColor("#FFE1D6")).foregroundColor(Color.parseColor("#FF6933"))
                spanAddress.append(tag)
                // Keeps the coloured tag apart from the address text that follows.
                spanAddress.append(" ")
                spanAddress.append(address)
                itemView.findViewById<TextView>(R.id.tvAddress).setText(spanAddress)
            } else {
                itemView.findViewById<TextView>(R.id.tvAddress).setText(address)
            }

            itemView.findViewById<Button>(R.id.btDelete).setOnClickListener {
                // The position is read at tap time, so it reflects any moves since the row was
                // bound.
                deleteListener?.invoke(item, getDataPosition())
            }
        }
    }

}
