/*
 * Binds Good items into search result rows. Each row is inflated from the search item layout and
 * given a rounded-corner background once, when its holder is created. setData loads the first
 * picture through toResourceUrl with Glide, then fills the name, title and a price text built by
 * priceAndDiscount. A null item leaves whatever the recycled row showed before.
 */
package com.cloud.anybuy.v2.ui.goods

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.priceAndDiscount
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.getDimensionPixelSize2
import com.jallalor.arch.ui.widget.NoPaddingTextView
import com.jallalor.arch.ui.widget.RoundImageView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class GoodSearchAdapter(context: Context) : RecyclerArrayAdapter<Good>(context) {

    val backgroundRes = R.drawable.shape_corner_8

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // The parent is asserted non-null, so a null parent throws here.
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<Good>(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.good_recycler_item_search, parent, false)
    ) {
        init {
            itemView.setBackgroundResource(backgroundRes)
        }

        override fun setData(it: Good?) {
            super.setData(it)
            it?.let {
                Glide.with(itemView.findViewById<RoundImageView>(R.id.ivIcon)).load(
                    toResourceUrl(it.picture0)
                ).into(itemView.findViewById<RoundImageView>(R.id.ivIcon))

                itemView.findViewById<NoPaddingTextView>(R.id.tvName).text = it.name

                itemView.findViewById<NoPaddingTextView>(R.id.tvDesc).text = it.title

                itemView.findViewById<NoPaddingTextView>(R.id.tvPrice).text =
                    it.priceAndDiscount(getDimensionPixelSize2(R.dimen.text_22), getDimensionPixelSize2(R.dimen.text_20))
            }
        }
    }
}
