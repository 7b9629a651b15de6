/*
 * Binds Good items to the recommend row layout. Each row shows the good's name, its title, its
 * first picture loaded through Glide, and a price-and-discount text built with two separate text
 * sizes.
 */
package com.cloud.anybuy.v2.ui.main.home

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.priceAndDiscount
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.getDimensionPixelSize2
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.home_recycler_item_recommend.view.*

internal class RecommendAdapter : RecyclerArrayAdapter<Good>(null) {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // parent!! assumes the RecyclerView passes a parent, which the inflate call needs to
        // resolve layout params.
        return ViewHolder(parent!!)
    }

    class ViewHolder(parent: ViewGroup) : BaseViewHolder<Good>(LayoutInflater.from(parent.context).inflate(R.layout.home_recycler_item_recommend, parent, false)) {

        override fun setData(data: Good?) {
            super.setData(data)
            // Null data skips binding, so the row keeps whatever it showed before.
            if(data != null){
                itemView.tvName.text = data.name
                itemView.tvDesc.text = data.title

                // picture0 is turned into a full URL by toResourceUrl, and Glide.with(itemView)
                // ties the request to that view's lifecycle.
                Glide.with(itemView)
                        .load(toResourceUrl(data.picture0))
                        .into(itemView.ivIcon)

                // Price and discount get separate sizes, text_22 and text_20, both converted to
                // pixels before formatting.
                itemView.tvPrice.text = data.priceAndDiscount(priceTextSize = getDimensionPixelSize2(R.dimen.text_22), discountTextSize = getDimensionPixelSize2(R.dimen.text_20))
            }
        }
    }
}
