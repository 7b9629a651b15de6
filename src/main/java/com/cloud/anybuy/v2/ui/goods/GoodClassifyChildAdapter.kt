/*
 * Binds goods types into the right-hand grid. Each cell loads the type's picture through Glide
 * from the URL that toResourceUrl builds, and shows the type name.
 */
package com.cloud.anybuy.v2.ui.goods

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.ui.widget.RoundImageView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class GoodClassifyChildAdapter(context: Context) : RecyclerArrayAdapter<GoodsType>(context) {
    /**
     * Every view type gets the same cell holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*>? {
        return ViewHolder(parent)
    }

    class ViewHolder(parent: ViewGroup) : BaseViewHolder<GoodsType>(parent, R.layout.good_recycler_item_classify2) {
        override fun setData(data: GoodsType?) {
            super.setData(data)
            // With null data, a recycled cell keeps its earlier image and text.
            data?.let {
                Glide.with(itemView.findViewById<RoundImageView>(R.id.ivIcon)).load(toResourceUrl(it.pic)).into(itemView.findViewById<RoundImageView>(R.id.ivIcon))
                itemView.findViewById<TextView>(R.id.tvName).text = it.type
            }
        }
    }
}
