/*
 * Adapter for a list of image path strings, one picture per row. Each row converts its path with
 * ensureResourceUrl and loads it through Glide into ivEvaluate, showing a drawable placeholder
 * while it loads.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class EvaluatePictureAdapter(context:Context):RecyclerArrayAdapter<String>(context) {
    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder<*> {
       // The group is assumed non-null when the adapter creates rows.
       return ViewHolder(group!!)
    }

  inner  class ViewHolder(parent: ViewGroup):BaseViewHolder<String>(parent,R.layout.buyer_recycler_item_evaluate_good_picture){
        override fun setData(path: String?) {
            super.setData(path)
            // A null path starts no load, so the row's ImageView is left as it was.
            path?.let {
                // Glide.with(view) ties the request to the lifecycle of the view's host. Loading
                // into the same ImageView cancels that view's previous request when a row is
                // reused.
                Glide
                    .with(itemView.findViewById<ImageView>(R.id.ivEvaluate))
                    .load(it.ensureResourceUrl())
                    .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                    .into(itemView.findViewById<ImageView>(R.id.ivEvaluate))
            }
        }
    }
}
