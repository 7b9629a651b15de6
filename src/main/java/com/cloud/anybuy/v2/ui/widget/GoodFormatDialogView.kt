/*
 * Shows a good's spec picker in a bottom-sheet dialog, with price, image, stock, a quantity
 * counter and a grid of format options loaded from the repository. Each call to show builds a new
 * dialog, reattaches this view, wires the buttons and calls updateData. updateData fills the
 * fields and, on its first run, creates the adapter and requests the format list. Checking options
 * picks the matching priceList entry, stores it as JSON in good.format and runs updateData again
 * to refresh the display. The buy and cart buttons first copy the counter into good.number, and
 * the cart button defaults to addShop.
 */
package com.cloud.anybuy.v2.ui.widget

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.GoodFormatChild
import com.cloud.anybuy.v2.repository.api.GoodFormatListReq
import com.cloud.anybuy.v2.repository.api.GoodFormatListResp
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import com.cloud.anybuy.v2.repository.api.getGoodFormatStr
import com.cloud.anybuy.v2.repository.api.goodsFormatList
import com.cloud.anybuy.v2.repository.api.toGoodFormatStr
import com.cloud.anybuy.v2.repository.db.addToCart
import com.cloud.anybuy.v2.ui.business.GoodFormatAdapter
import com.cloud.anybuy.v2.util.buyCountOf
import com.cloud.anybuy.v2.util.discountPriceOf
import com.cloud.anybuy.v2.util.subscribe
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.toJson
import com.jallalor.arch.framework.view.LifecycleView
import com.jallalor.easyrecyclerview.adapter.EditAbleRecyclerAdapter
import kotlinx.android.synthetic.main.dialog_good_format_buy.view.*

class GoodFormatDialogView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    init {
        initView()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.dialog_good_format_buy, this)
    }

    // Supplies the lifecycle binding for the format-list request; when it is null,
    // bindUntilDestroyView is not called and null is passed to subscribe.
    var view: LifecycleView? = null

    private var good: Good? = null

    var onBuy: ((Good, Dialog) -> Unit)? = null


    // A replacement receives the good with number already set from the counter.
    var onShopCart: ((Good, Dialog) -> Boolean)? = this::addShop

    var onDismiss: (() -> Unit)? = null


    // A null good is stored but leaves the fields as they were. The adapter is built only once per
    // view, so later calls, including those from the check listener, refresh only the labels and
    // the counter.
    fun updateData(good: Good?) {
        this.good = good

        good ?: return

        tvFormatPrice.text = "¥${good.discountPriceOf()}"
        Glide.with(ivFormatIcon).load(toResourceUrl(good.picture0)).into(ivFormatIcon)
        countView.max = good.buyCountOf()
        // The counter's upper bound comes from buyCountOf before the saved count is applied; a
        // good with no number starts at 0.
        countView.count = good.number?:0
        tvFormatCount.text = "库存(${good.buyCountOf()}件)"


        if (priceEntityListAdapter == null) {
            GoodFormatAdapter(context).also {
                it.editMode = true
                val gridLayoutManager = GridLayoutManager(context, 3)
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Items of view type 0 fill the whole row
                        if (it.getViewType(position) == 0) {
                            return 3
                        }
                        return 1
                    }
                }
                recyclerFormat.layoutManager = gridLayoutManager

                recyclerFormat.setAdapterWithProgress(it)
                priceEntityListAdapter = it
                it.setOnCheckChangedListener(object : EditAbleRecyclerAdapter.OnCheckChangedListener<Any> {
                    override fun onCheckChanged(adapter: EditAbleRecyclerAdapter<out Any>?, position: Int, data: MutableList<Any>?) {
                        // Turns the checked option cells into an id string and finds the priceList
                        // entry whose ids equal it; with no match, good.format is set to null.
                        val formats = it.checkedData.filterIsInstance<GoodFormatChild>().toList()
                        val  goodFormatStr = formats.toGoodFormatStr()

                        val price =
                                good.priceList?.firstOrNull { it.getGoodFormatStr()?.ids == goodFormatStr.ids }
                        good.format = price?.toJson()
                        updateData(good)

                    }

                    override fun onEditModeChanged(adapter: EditAbleRecyclerAdapter<out Any>?, editMode: Boolean) {

                    }

                })


                // 加载
                val goodsTypeChildren = good.goodsTypeChildren
                // The request is sent only when the adapter is first created; its reply fills the
                // grid and preselects options.
                RepositoryHolder.getRepository2().goodsFormatList(GoodFormatListReq(goodsTypeChildren)).subscribe(view?.bindUntilDestroyView(), object : CallbackObserver<GoodFormatListResp>() {

                    override fun onNext(t: GoodFormatListResp) {
                        super.onNext(t)
                        val data = t.data
                        it.setFormats(t.data)


                        val buyPrice = good.getBuyPrice()
                        // Preselects the options of the current buy price: ids "3,7" split into
                        // ["3", "7"], and each child whose id is in that list is checked.
                        val ids = buyPrice?.getGoodFormatStr()?.ids
                        val idList = ids?.split(",")

                        if (idList != null && data != null) {
                            for (d in data) {
                                d.child?.forEach { child ->
                                    if (idList.contains(child.id)) {
                                        it.checkItem(child, true)
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On failure the recycler shows its error state in place of the grid; no
                        // retry is made here.
                        recyclerFormat.showError()

                    }
                })
            }
        }
    }

    var priceEntityListAdapter: GoodFormatAdapter? = null


    fun show(data: Good): Dialog {
        val dialog = FixHeightBottomSheetDialog(context)
        // A view shown before is still in the earlier dialog's container.
        (parent as? ViewGroup)?.removeView(this)
        dialog.setContentView(this)
        dialog.show()

        ivFormatClose.setOnClickListener {
            println("####ivFormatClose")
            dialog.dismiss()
        }

        updateData(data)


        btBuy.setOnClickListener {
            // The counter value is copied before the checks, so data.number holds it even when the
            // tap is rejected.
            data.number = countView.count
            if (priceEntityListAdapter != null && !priceEntityListAdapter!!.isAllTypesChecked()) {
                showToast("请选择商品规格")
                return@setOnClickListener
            }


            if (data.getBuyPrice() == null) {
                showToast("当前规格无库存")
                return@setOnClickListener
            }

            onBuy?.invoke(data, dialog)

        }

        btShopCart.setOnClickListener {

            data.number = countView.count
            onShopCart?.invoke(data, dialog)
        }

        // Dismissal by any route, including addShop's success path, saves the counter into data
        // before onDismiss runs; exceptions from the callback are printed, not rethrown.
        dialog.setOnDismissListener {
            try {
                data.number = countView.count
                onDismiss?.invoke()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return dialog
    }

    // Checks run in order: all format groups checked, a buy price present, a positive count, and a
    // count within that price's stock. The first failure shows a toast and returns false.
    fun addShop(good: Good, dialog: Dialog): Boolean {
        if (priceEntityListAdapter != null && !priceEntityListAdapter!!.isAllTypesChecked()) {
            showToast("请选择商品规格")
            return false
        }

        val buyPrice = good.getBuyPrice()
        if (buyPrice == null) {
            showToast("当前规格无库存")
            return false
        }


        val count = good.number ?: 0

        if (count <= 0) {
            showToast("请选择购买数量")
            return false
        }


        // Elvis binds tighter than >, so missing stock counts as 0: a count of 5 is rejected
        // against null stock and against a stock of 3.
        if (count > buyPrice.count ?: 0) {
            showToast("当前规格无库存")
            return false
        }
        // The dialog is dismissed only when addToCart returns no error message; true means the
        // checks passed and the write ran, whatever its result.
        RepositoryHolder.getRepository2().getPersonalDb().runInTransaction {
            val error = RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().addToCart(good)
            if (error != null) {
                showToast(error)
            } else {
                showToast("添加至购物车成功")
                dialog.dismiss()
            }


        }
        return true
    }


}
