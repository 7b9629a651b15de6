/*
 * Binds each goods comment to a list row. A row shows an avatar loaded with Glide, the masked
 * phone, the time, the text and a level badge. When the adapter was built with showPictures, the
 * row also shows a five-column grid of the comment's pictures. RecyclerArrayAdapter holds the
 * comments and asks onCreateItemViewHolder for a ViewHolder, whose setData fills the row each time
 * it is bound. Tapping a picture hands a single ImageItem to PickerLauncher for preview, using the
 * pickerCallback given to the constructor.
 */
package com.cloud.anybuy.v2.ui.goods

import com.jallalor.arch.common.extensions.maskIdNumber
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodsComment
import com.cloud.anybuy.v2.ui.buyer.EvaluatePictureAdapter
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import com.lzy.imagepicker.bean.ImageItem

/**
 * showPictures is fixed for the whole adapter, so every row of one list either shows or hides its
 * picture grid; pickerCallback defaults to null and is passed on as is to the preview call.
 */
class GoodsCommentAdapter(context: Context, val showPictures: Boolean, val pickerCallback: ActivityProvider? = null) : RecyclerArrayAdapter<GoodsComment>(context) {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // The non-null assertion throws if a null parent arrives; viewType is ignored, so every
        // row gets the same holder.
        return ViewHolder(parent!!)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<GoodsComment>(parent, R.layout.good_recycler_item_comment) {

        override fun setData(data: GoodsComment?) {
            super.setData(data)
            // A null comment skips all binding, so a recycled row keeps whatever the previous
            // binding set.
            data?.apply {
                Glide.with(itemView.findViewById<com.jallalor.arch.ui.widget.CircleImageView>(R.id.ivHead))
                        .load(photo?.let { it.ensureResourceUrl() })
                        .apply(RequestOptions().placeholder(R.mipmap.ic_head).error(R.mipmap.ic_head))
                        .into(itemView.findViewById<com.jallalor.arch.ui.widget.CircleImageView>(R.id.ivHead))
                itemView.findViewById<com.jallalor.arch.ui.widget.NoPaddingTextView>(R.id.tvName).text = phone?.maskIdNumber()
                itemView.findViewById<com.jallalor.arch.ui.widget.NoPaddingTextView>(R.id.tvCommentTime).text = modifyTime
                itemView.findViewById<com.jallalor.arch.ui.widget.NoPaddingTextView>(R.id.tvComment).text = content
                // Only levels 0, 1 and 2 set the label and icon; any other value leaves the radio
                // button as the last binding left it.
                when (level) {
                    0 -> {
                        itemView.findViewById<RadioButton>(R.id.rbLevel).text = "好评"
                        itemView.findViewById<RadioButton>(R.id.rbLevel).setButtonDrawable(R.drawable.selector_evaluate_high)

                    }
                    1 -> {
                        itemView.findViewById<RadioButton>(R.id.rbLevel).text = "中评"
                        itemView.findViewById<RadioButton>(R.id.rbLevel).setButtonDrawable(R.drawable.selector_evaluate_middle)
                    }
                    2 -> {
                        itemView.findViewById<RadioButton>(R.id.rbLevel).text = "差评"
                        itemView.findViewById<RadioButton>(R.id.rbLevel).setButtonDrawable(R.drawable.selector_evaluate_middle)
                    }
                }
                if (showPictures) {
                    itemView.findViewById<EasyRecyclerView>(R.id.recyclerEvaluatePic).visibility = View.VISIBLE
                    // A new layout manager and picture adapter are created on every bind,
                    // replacing the previous ones, so a recycled row does not keep the previous
                    // comment's pictures or click listener.
                    val layoutManager = GridLayoutManager(context, 5)
                    itemView.findViewById<EasyRecyclerView>(R.id.recyclerEvaluatePic).layoutManager = layoutManager
                    val evaluatePictureAdapter = EvaluatePictureAdapter(context)
                    itemView.findViewById<EasyRecyclerView>(R.id.recyclerEvaluatePic).adapter = evaluatePictureAdapter
                    // details holds comma-joined picture paths; for example "a.jpg,b.jpg" splits
                    // into two items, filling two cells of the first grid row.
                    val imageUrls = details?.split(",")
                    evaluatePictureAdapter.clear()
                    evaluatePictureAdapter.addAll(imageUrls)
                    // The tapped item is passed through ensureResourceUrl, or becomes an empty
                    // path when the item is null, and is previewed alone at index 0.
                    evaluatePictureAdapter.setOnItemClickListener { _, _, position, _ ->
                        val path = (evaluatePictureAdapter.getItem(position) as String?)?.ensureResourceUrl()
                                ?: ""
                        val item = ImageItem()
                        item.path = path
                        PickerLauncher.setListener(null)
                        PickerLauncher.previewImagesWithDelete(pickerCallback, arrayListOf(item), 0, false)
                    }
                } else {
                    // GONE rather than INVISIBLE, so the row reserves no space for the grid.
                    itemView.findViewById<EasyRecyclerView>(R.id.recyclerEvaluatePic).visibility = View.GONE
                }
            }
        }

    }
}
