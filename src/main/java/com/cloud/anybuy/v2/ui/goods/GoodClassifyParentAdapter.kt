/*
 * Keeps a single selected row in the left type list. A click stores the position in
 * selectedPosition, whose setter redraws the old and new rows and passes the new position to the
 * listener. notifySelected repeats that listener call without changing the selection. The inner
 * holder reads selectedPosition to style each row as selected or not.
 */
package com.cloud.anybuy.v2.ui.goods

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class GoodClassifyParentAdapter(context: Context) : RecyclerArrayAdapter<GoodsType>(context) {
    init {
        // Clicking the selected row again does nothing, because the setter ignores an unchanged
        // value.
        setOnItemClickListener { recyclerView, viewHolder, position, id ->
            selectedPosition = position
        }
    }

    private var onSelectedListener: ((position: Int) -> Unit)? = null

    fun setOnSelectedListener(onSelectedListener: ((position: Int) -> Unit)?) {
        this.onSelectedListener = onSelectedListener
    }

    /**
     * -1 means no row is selected.
     */
    var selectedPosition = -1
        set(value) {
            // Going from 2 to 5 redraws rows 2 and 5 and calls the listener with 5; going from -1
            // to 0 redraws only row 0.
            val lastSelectedPosition = field
            field = value

            if (value != lastSelectedPosition) {
                // Skips -1 and positions past the end of a list that has since shrunk; the new
                // value itself is not range-checked.
                if (lastSelectedPosition in 0 until getCount()) {
                    notifyItemChanged(lastSelectedPosition)
                }
                notifyItemChanged(value)
                onSelectedListener?.invoke(value)
            }
        }

    /**
     * Tells the listener of the current selection again, as when its data is loaded anew.
     */
    fun notifySelected() {
        onSelectedListener?.invoke(selectedPosition)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*>? {
        return ViewHolder(parent)
    }

    /**
     * Returns the base view type unchanged.
     */
    override fun getViewType(position: Int): Int {
        return super.getViewType(position)
    }

    /**
     * The holder is inner, so each bind can read the adapter's selectedPosition.
     */
    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<GoodsType>(parent, R.layout.good_recycler_item_classify1) {
        override fun setData(data: GoodsType?) {
            super.setData(data)
            if (selectedPosition == getDataPosition()) {
                // 选中
                itemView.findViewById<View>(R.id.vIndicator).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(getContext().resources.getColor(R.color.colorAccent))
                // getDimensionPixelSize already gives pixels, hence COMPLEX_UNIT_PX.
                itemView.findViewById<TextView>(R.id.tvName).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().resources.getDimensionPixelSize(R.dimen.text_32).toFloat())
                itemView.setBackgroundColor(getContext().resources.getColor(R.color.bg_white))
            } else {
                // Each style is set in both branches, because a recycled holder would otherwise
                // keep a previous row's selected look.
                itemView.findViewById<View>(R.id.vIndicator).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(getContext().resources.getColor(R.color.text_59))
                itemView.findViewById<TextView>(R.id.tvName).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().resources.getDimensionPixelSize(R.dimen.text_28).toFloat())
                itemView.setBackgroundColor(getContext().resources.getColor(R.color.bg_gray))
            }


            itemView.findViewById<TextView>(R.id.tvName).text = data?.type
        }
    }
}
