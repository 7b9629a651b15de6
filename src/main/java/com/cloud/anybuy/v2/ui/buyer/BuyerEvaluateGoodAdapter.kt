/*
 * Binds each GoodsCommentSaveReq row of a goods-evaluation list: the goods name and picture, an
 * editable comment, a three-level rating and a grid of up to five attached pictures. Edits are
 * written straight into the bound request by ContentTextWatcher and LevelChangeListener, so the
 * adapter's data is the form state. Each listener is detached before the row is filled from the
 * request and attached again afterwards. Adding or deleting a picture changes the request's detail
 * list and calls notifyItemChanged, which rebinds the row and rebuilds its grid. The picker
 * callback is set on PickerLauncher just before each launch, so the latest launch gets the result.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodsCommentSaveReq
import com.cloud.anybuy.v2.repository.api.getDetailList
import com.cloud.anybuy.v2.repository.api.setDetailList
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.setTextAndSelectEnd
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.lzy.imagepicker.bean.ImageItem
import kotlinx.android.synthetic.main.buyer_recycler_item_evaluate_good.view.*
import kotlinx.android.synthetic.main.buyer_recycler_item_evaluate_good_picture.view.*

class BuyerEvaluateGoodAdapter(
        context: Context,
        val picker: com.lzy.imagepicker.helper.ActivityProvider
) : RecyclerArrayAdapter<GoodsCommentSaveReq>(context) {

    // The group is asserted non-null because the holder inflates its layout into it.
    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder<*> = ViewHolder(group!!)

    inner class ViewHolder(viewGroup: ViewGroup) : BaseViewHolder<GoodsCommentSaveReq>(viewGroup,R.layout.buyer_recycler_item_evaluate_good) {
        override fun setData(data: GoodsCommentSaveReq?) {
            super.setData(data)

            // A null item leaves the row showing whatever it was last bound to.
            val req = data?:return

            itemView.tvName.text = req.name

            Glide.with(itemView.ivPic).load(toResourceUrl(req.picture0)).into(itemView.ivPic)

            // tag key under which the watcher currently attached to etComment is kept
            (itemView.etComment.getTag(2131230902) as? TextWatcher)?.also {
                // Removing the old watcher first keeps the setText below from writing this text
                // into the request this recycled view was bound to before.
                itemView.etComment.removeTextChangedListener(it)
            }
            itemView.etComment.setTextAndSelectEnd(req.content)
            // The watcher is stored under the same tag, so the next bind can find and remove it.
            ContentTextWatcher(req).also {
                itemView.etComment.addTextChangedListener(it)
                itemView.etComment.setTag(2131230902,it)
            }

            // The listener is cleared so that check() does not write into a stale request; a level
            // outside 0..2 leaves the previous button checked.
            itemView.rgLevel.setOnCheckedChangeListener(null)
            when(req.level) {
                0->  itemView.rgLevel.check(R.id.rbHigh)
                1->  itemView.rgLevel.check(R.id.rbMiddle)
                2->  itemView.rgLevel.check(R.id.rbLow)
            }

            itemView.rgLevel.setOnCheckedChangeListener(LevelChangeListener(req))

            // A fresh adapter is built on every bind, so no picture or footer state carries over
            // between rows.
            itemView.recyclerEvaluatePic.layoutManager = GridLayoutManager(context,5)
            val adapter = EvaluatePictureAdapter(context)
            itemView.recyclerEvaluatePic.adapter = adapter

            // The details string is split on commas into picture paths, for example "a,b" gives
            // two paths; a null string gives an empty list.
            val list = req.details?.split(",")?: arrayListOf()
            // The add tile is added as a footer only while there are fewer than five pictures:
            // with four it shows, with five no more can be added.
            if (list.size < 5) {
                val addPicture = LayoutInflater.from(context).inflate(R.layout.buyer_recycler_item_evaluate_good_picture,null,false)
                addPicture.ivEvaluate.scaleType = ImageView.ScaleType.FIT_XY
                addPicture.ivEvaluate.setImageResource(R.mipmap.ic_add_picture)
                addPicture.ivEvaluate.setBackgroundResource(R.color.bg_white)
                addPicture.setOnClickListener {
                    com.lzy.imagepicker.helper.PickerLauncher.setListener(object : com.lzy.imagepicker.helper.ImagePickCallback {
                        override fun onImagesSelected(imagePaths: ArrayList<ImageItem>?) {
                            // Only the first selected image is used, and an empty or null
                            // selection changes nothing.
                            val path = imagePaths?.getOrNull(0)?.path?:return
                            req.getDetailList().also {
                                it.add(path)
                                req.setDetailList(it)
                            }
                            // Rebinding this row rebuilds its grid from the updated request.
                            notifyItemChanged(this@ViewHolder.getDataPosition())
                        }

                        override fun onImagesChanged(imagePaths: ArrayList<ImageItem>?) {}
                    })
                    com.lzy.imagepicker.helper.PickerLauncher.open(picker)
                }
                adapter.addFooter(AddPictureViewProvider(addPicture))
            }
            adapter.clear()
            adapter.addAll(list)
            adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener{
                override fun onItemClick(recyclerView: RecyclerView?, holder: RecyclerView.ViewHolder?, position: Int, viewType: Long) {
                    // The position is the tapped picture's index in the list, and the same index
                    // is removed below.
                    val path = adapter.getItem(position)?:""
                    com.lzy.imagepicker.helper.PickerLauncher.setListener(object : com.lzy.imagepicker.helper.ImagePickCallback {
                        override fun onImagesChanged(imagePaths: ArrayList<ImageItem>?) {
                            // The preview reports an empty list when the image was deleted there,
                            // so that path is removed from the request.
                            if (imagePaths?.getOrNull(0) == null) {
                                req.getDetailList().also {
                                    it.removeAt(position)
                                    req.setDetailList(it)
                                }
                                notifyItemChanged(this@ViewHolder.getDataPosition())
                            }
                        }

                        override fun onImagesSelected(imagePaths: ArrayList<ImageItem>?) {}
                    })

                    com.lzy.imagepicker.helper.PickerLauncher.previewImages(picker, arrayListOf(
                            ImageItem().also {item -> item.path = path }
                    ),0)
                }
            })
        }
    }
}
