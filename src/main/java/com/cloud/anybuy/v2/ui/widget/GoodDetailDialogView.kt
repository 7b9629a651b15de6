/*
 * A bottom-panel view for one good: it inflates its layout into itself, gives the banner a
 * Glide-backed image loader and passes banner clicks through to a listener the caller supplies.
 * onBuy starts unset. onShopCart starts with a handler that writes the good to the personal
 * database's cart. Nothing in this class calls either handler, so the host must invoke them.
 */
package com.cloud.anybuy.v2.ui.widget

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.db.addToCart
import com.cloud.anybuy.v2.ui.widget.banner.BannerGlideImageLoader
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.view_good_detail_dialog.view.*

class GoodDetailDialogView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    init {
        initView()
    }

    fun initView() {
        // Inflating with this as the root attaches the layout's children directly, so bannerDialog
        // can be resolved only after this line.
        LayoutInflater.from(context).inflate(R.layout.view_good_detail_dialog, this)
        bannerDialog.setImageLoader(BannerGlideImageLoader())
    }

    fun setOnBannerListener(listener: OnBannerListener) {
        bannerDialog.setOnBannerListener(listener)
    }

    var onBuy: ((Good) -> Unit)? = null
    // Default runs addToCart in a transaction; a message it returns is shown in place of the
    // success toast.
    var onShopCart: ((Good) -> Unit)? = {
        var message: String? = null
        RepositoryHolder.getRepository2().getPersonalDb().runInTransaction {
            message = RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().addToCart(it)
        }

        showToast(message ?: "添加至购物车成功")
    }

}
