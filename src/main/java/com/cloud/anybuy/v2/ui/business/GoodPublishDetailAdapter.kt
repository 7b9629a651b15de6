/*
 * Binds a list of image path strings to rows that each show one picture. Glide loads each picture
 * from the path after ensureResourceUrl, with a placeholder shape. Tapping a picture reports the
 * raw string and its data position to an optional listener.
 */
package com.cloud.anybuy.v2.ui.business

import android.content.Context
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.good_recycler_good_publish_detail.view.*

class GoodPublishDetailAdapter(context: Context):RecyclerArrayAdapter<String>(context) {

    // Receives the original item string, not the resolved URL, and the item's data position. When
    // null, taps are ignored.
    var listener: ((String, Int) -> Unit)? = null

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent)
    }

    inner class ViewHolder(parent: ViewGroup?): BaseViewHolder<String>(parent, R.layout.good_recycler_good_publish_detail){
        override fun setData(item: String?) {
            super.setData(item)
            // A null item loads no image and sets no click listener.
            if (item != null) {
                // The resolved URL is used only for loading the image.
                val ensureResourceUrl = item.ensureResourceUrl()
                Glide.with(itemView.ivPic)
                        .load(ensureResourceUrl)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(itemView.ivPic)
                // dataPosition is this holder's position in the adapter data
                itemView.ivPic.setOnClickListener {
                    listener?.invoke(item, dataPosition)
                }
            }
        }
    }
}
