/*
 * Binds each Good into a swipeable list row showing its number, name, title, formatted price,
 * picture and stock, and hands button clicks to listener callbacks set by the owning screen. Each
 * callback receives the good and its data position. The good's status decides whether the left
 * button shelves or unshelves it, while the right button edits in both handled states.
 */
package com.cloud.anybuy.v2.ui.business

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.priceAndDiscount
import com.cloud.anybuy.v2.ui.widget.SwipeRecyclerArrayAdapter
import com.cloud.anybuy.v2.util.buyCountOf
import com.cloud.anybuy.v2.util.getBuyPriceOrFirst
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.getDimensionPixelSize2
import com.jallalor.arch.ui.widget.RoundImageView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder

/**
 * 商品管理
 */
class GoodManagerAdapter(context: Context) : SwipeRecyclerArrayAdapter<Good>(context) {

    /**
     * Each listener is optional; a click while it is null does nothing. Listeners are read at
     * click time, so they can be assigned after rows are bound.
     */
    var editListener: ((Good,position:Int) -> Unit)? = null
    var shelveListener: ((Good,position:Int) -> Unit)? = null
    var unshelveListener: ((Good,position:Int) -> Unit)? = null
    var deleteListener: ((Good,position:Int) -> Unit)? = null

    /**
     * The parent is asserted non-null, so a null parent throws here.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> =
        ViewHolder(parent!!)

    /**
     * Every position returns the same id; the base adapter uses it to find the swipe container
     * inside each row.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayout
    }

    inner class ViewHolder(parent: ViewGroup) :
        BaseViewHolder<Good>(parent, R.layout.business_recycler_item_goodmanager) {



        /**
         * A null item sets no views, so the row keeps whatever it last showed.
         */
        override fun setData(item: Good?) {
            super.setData(item)
            item?.let { good ->

                itemView.findViewById<Button>(R.id.btRight).isSelected = true
                itemView.findViewById<TextView>(R.id.tvId).text = "商品编号: ${good.goodsNumber}"
                itemView.findViewById<TextView>(R.id.tvName).text = good.name
                itemView.findViewById<TextView>(R.id.tvDesc).text = good.title
                // The price text is built from the pixel sizes of the text_26 and text_24
                // dimensions.
                itemView.findViewById<TextView>(R.id.tvPrice).text = good.priceAndDiscount(getDimensionPixelSize2(R.dimen.text_26), getDimensionPixelSize2(R.dimen.text_24), true)
                Glide.with(itemView.findViewById<RoundImageView>(R.id.ivPic)).load(toResourceUrl(good.picture0))
                    .into(itemView.findViewById<RoundImageView>(R.id.ivPic))
                // The stock comes from the chosen buy price, falling back to 0 when there is none;
                // a count of 12 reads "库存12件".
                itemView.findViewById<TextView>(R.id.tvCount).text = "库存${good.getBuyPriceOrFirst()?.count ?: 0}件"

                // For any other status, the state text, button labels and left/right click
                // handlers are not set here and keep their previous values.
                when (good.status) {
                    Good.STATUS_SHELVE -> {
                        itemView.findViewById<TextView>(R.id.tvState).text = "已发布"
                        itemView.findViewById<Button>(R.id.btRight).text = "编辑商品"
                        itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                            // dataPosition is read when the click happens, not when the row is
                            // bound.
                            editListener?.invoke(good, dataPosition)
                        }
                        itemView.findViewById<Button>(R.id.btLeft).text = "下架商品"
                        itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {
                            unshelveListener?.invoke(good, dataPosition)
                        }

                    }
                    Good.STATUS_UNSHELVE -> {
                        itemView.findViewById<TextView>(R.id.tvState) .text = "已下架"
                        itemView.findViewById<Button>(R.id.btRight).text = "编辑商品"
                        itemView.findViewById<Button>(R.id.btRight).setOnClickListener {
                            editListener?.invoke(good, dataPosition)
                        }
                        itemView.findViewById<Button>(R.id.btLeft).text = "上架商品"
                        itemView.findViewById<Button>(R.id.btLeft).setOnClickListener {
                            shelveListener?.invoke(good, dataPosition)
                        }
                    }
                }

                // Delete is wired for every status, including ones the when above skips.
                itemView.findViewById<Button>(R.id.btDelete).setOnClickListener {
                    deleteListener?.invoke(good,dataPosition)
                }
            }
        }
    }
}
