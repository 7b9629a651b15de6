/*
 * Lists the shopping cart as swipeable rows where each good's quantity, selection and removal can
 * be edited in place. Each ViewHolder binds one Good and writes quantity changes back onto it
 * before reporting them through onQuantityChanged. Its checkbox mirrors the adapter's selection
 * state. A confirmed delete drops the good from the selection, then the list, then the local
 * database through its DAO.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.content.Context
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import com.cloud.anybuy.v2.repository.api.getGoodFormatStr
import com.cloud.anybuy.v2.repository.api.priceAndDiscount
import com.cloud.anybuy.v2.ui.widget.SwipeRecyclerArrayAdapter
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.buyCountOf
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.getDimensionPixelSize2
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import kotlinx.android.synthetic.main.buyer_recycler_item_shopcart.view.*

class ShopCartAdapter(
    context: Context
) : SwipeRecyclerArrayAdapter<Good>(
    context
) {

    override fun onCreateItemViewHolder(
        group: ViewGroup?,
        viewType: Int
    ): BaseViewHolder<*> {
        return ViewHolder(
            group!!
        )
    }

    // Every row uses the same swipe container id, whatever its position.
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayout
    }

    /**
     * 当任意商品的购买数量改变时, 会回调此接口
     */
    var onQuantityChanged: ((good: Good, count: Int) -> Unit)? = null


    // Inner so that rows can reach the adapter's callback, its selection methods and remove.
    inner class ViewHolder(
        group: ViewGroup
    ) : BaseViewHolder<Good>(
        group, R.layout.buyer_recycler_item_shopcart
    ) {

        override fun setData(data: Good?) {
            super.setData(data)
            if (data == null) return

            itemView.tvName.text = data.name
            itemView.tvDesc.text = data.title

            // 取商品的购买价格
            val price: Price? = data.getBuyPrice()
            // 取该价格对应规格的描述
            val formatStr = price?.getGoodFormatStr()?.desc
            itemView.tvFormat.text = formatStr

            Glide.with(itemView.ivPic).load(toResourceUrl(data.picture0)).into(itemView.ivPic)

            // 设置为 null, 以便于复用
            itemView.countView.onCountChange = null
            // The listener is detached first so that setting max and count here cannot run a
            // callback still bound to the good this recycled view showed before. A null number is
            // shown as zero.
            itemView.countView.max = data.buyCountOf()
            itemView.countView.count = data.number ?: 0
            itemView.countView.onCountChange = { count ->
                data.also { good ->
                    good.number = count
                    // number is updated on the Good before the callback runs, so the listener sees
                    // the new quantity on the object it receives.
                    onQuantityChanged?.invoke(good, count)
                }
            }

            // 设置为 null, 以便于复用
            itemView.checkbox.setOnCheckedChangeListener(null)
            // The checkbox state comes from the adapter's own selection, and toggling it writes
            // back to that selection.
            itemView.checkbox.isChecked = isChecked(data)
            itemView.checkbox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    checkItem(data, false)
                } else {
                    uncheckItem(data, false)
                }
            }


            itemView.tvPrice.text = data.priceAndDiscount(
                priceTextSize = getDimensionPixelSize2(R.dimen.text_20),
                discountTextSize = getDimensionPixelSize2(R.dimen.text_20)
            )

            itemView.btDelete.setOnClickListener {
                // Nothing is removed until the dialog's positive action runs; that action unchecks
                // the good first, then removes the row, then deletes the stored good.
                showOptionsDialog(
                    context,
                    "是否将${data.name}从购物车中移除?",
                    onPositive = {
                        uncheckItem(data, false)
                        remove(data)
                        RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().deleteGood(data)
                    }
                )
            }
        }
    }
}
