/*
 * Shows a two-level goods type picker: on creation it asks the repository for types under parent
 * id "0" and lists them. Tapping one of those shows its name as a breadcrumb and loads its
 * children into the same list. Tapping a child passes it to onSelected and then calls onClose, and
 * showInSheet wires onClose to dismiss the hosting bottom sheet. firstLevelCache keeps the
 * top-level list so the breadcrumb can restore it without another request. Each request's
 * Disposable is collected in compositeDisposable, which is cleared when the view leaves the
 * window.
 */
package com.cloud.anybuy.v2.ui.widget

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.cloud.anybuy.v2.repository.api.GoodsTypeListReq
import com.cloud.anybuy.v2.repository.api.GoodsTypeListResp
import com.cloud.anybuy.v2.repository.api.goodsTypeList
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.view_goodtype.view.*

class GoodTypePickerView : LinearLayout {
    companion object {
        /**
         * Creates the picker, shows it in a FixHeightBottomSheetDialog and returns the dialog so
         * the caller can dismiss it too. The top-level request already starts in the constructor,
         * before the callbacks are set. The callbacks are only used on user taps, so assigning
         * them after show() is enough.
         */
        fun showInSheet(context: Context, onSelected: ((GoodsType) -> Unit)?) : BottomSheetDialog {
            val view = GoodTypePickerView(context)
            val dialog = FixHeightBottomSheetDialog(context)
            dialog.setContentView(view)
            dialog.show()
            view.onClose = { dialog.dismiss() }
            view.onSelected = onSelected
            return dialog
        }
    }

    // Top-level types from the last loadGoodTypes response; null until that response arrives.
    // Sub-type responses never overwrite it, so it stays the list the breadcrumb restores.
    var firstLevelCache: List<GoodsType>? = null

    var onClose: ((GoodTypePickerView) -> Unit)? = null
    // Receives the chosen type; only called for items whose parentId is not "0".
    var onSelected: ((GoodsType) -> Unit)? = null

    var adapter: GoodsTypeAdapter
    val compositeDisposable = CompositeDisposable()

    // The three constructors run the same setup, so a change to one must be repeated in the other
    // two. The layout is inflated first because the synthetic view references below (ivClose,
    // recyclerView, tvTitle and the rest) resolve against the inflated children.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_goodtype, this)
        ivClose.setOnClickListener {
            onClose?.invoke(this)
        }

        adapter = GoodsTypeAdapter(context)


        recyclerView.layoutManager = LinearLayoutManager(context)
        val decoration = DividerDecoration(
            context.resources.getColor(R.color.divder_e6),
            context.resources.getDimensionPixelSize(R.dimen.y1),
            context.resources.getDimensionPixelSize(R.dimen.x40),
            context.resources.getDimensionPixelSize(R.dimen.x40)
        )
        recyclerView.addItemDecoration(decoration)

        recyclerView.adapter = adapter

        // Items with parentId "0" are top-level. For those, the title switches to the second-level
        // prompt, the selected bar appears with the item's name in tvProvince, tvCity stays hidden
        // and the item's children are requested. Any other item is a final choice, reported before
        // the picker is closed.
        adapter.setOnItemClickListener { _, _, position, _ ->
            val goodType = adapter.getItem(position)
            if (goodType.parentId == "0") { // 加载二级分类
                tvTitle.text = "请选择二级分类"
                clSelected.visibility = View.VISIBLE
                tvProvince.text = goodType.type
                underLineProvince.visibility = View.VISIBLE
                tvCity.visibility = View.GONE
                underLineCity.visibility = View.GONE
                loadSubTypes(goodType)
            } else {
                onSelected?.invoke(goodType)
                onClose?.invoke(this)
            }
        }

        // Tapping the breadcrumb goes back to the first level by refilling the adapter from
        // firstLevelCache instead of calling loadGoodTypes again. clSelected stays visible and
        // tvProvince keeps the last chosen name.
        tvProvince.setOnClickListener {
            tvTitle.text = "请选择一级分类"
            tvCity.visibility = View.GONE
            underLineProvince.visibility = View.VISIBLE
            underLineCity.visibility = View.GONE
            adapter.clear()
            adapter.addAll(firstLevelCache)
        }

        // Starts the top-level request while still in the constructor, so the caller needs no
        // extra call to fill the list.
        loadGoodTypes()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_goodtype, this)
        ivClose.setOnClickListener {
            onClose?.invoke(this)
        }

        adapter = GoodsTypeAdapter(context)


        recyclerView.layoutManager = LinearLayoutManager(context)
        val decoration = DividerDecoration(
            context.resources.getColor(R.color.divder_e6),
            context.resources.getDimensionPixelSize(R.dimen.y1),
            context.resources.getDimensionPixelSize(R.dimen.x40),
            context.resources.getDimensionPixelSize(R.dimen.x40)
        )
        recyclerView.addItemDecoration(decoration)

        recyclerView.adapter = adapter

        adapter.setOnItemClickListener { _, _, position, _ ->
            val goodType = adapter.getItem(position)
            if (goodType.parentId == "0") { // 加载二级分类
                tvTitle.text = "请选择二级分类"
                clSelected.visibility = View.VISIBLE
                tvProvince.text = goodType.type
                underLineProvince.visibility = View.VISIBLE
                tvCity.visibility = View.GONE
                underLineCity.visibility = View.GONE
                loadSubTypes(goodType)
            } else {
                onSelected?.invoke(goodType)
                onClose?.invoke(this)
            }
        }

        tvProvince.setOnClickListener {
            tvTitle.text = "请选择一级分类"
            tvCity.visibility = View.GONE
            underLineProvince.visibility = View.VISIBLE
            underLineCity.visibility = View.GONE
            adapter.clear()
            adapter.addAll(firstLevelCache)
        }

        loadGoodTypes()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_goodtype, this)
        ivClose.setOnClickListener {
            onClose?.invoke(this)
        }

        adapter = GoodsTypeAdapter(context)


        recyclerView.layoutManager = LinearLayoutManager(context)
        val decoration = DividerDecoration(
            context.resources.getColor(R.color.divder_e6),
            context.resources.getDimensionPixelSize(R.dimen.y1),
            context.resources.getDimensionPixelSize(R.dimen.x40),
            context.resources.getDimensionPixelSize(R.dimen.x40)
        )
        recyclerView.addItemDecoration(decoration)

        recyclerView.adapter = adapter

        adapter.setOnItemClickListener { _, _, position, _ ->
            val goodType = adapter.getItem(position)
            if (goodType.parentId == "0") { // 加载二级分类
                tvTitle.text = "请选择二级分类"
                clSelected.visibility = View.VISIBLE
                tvProvince.text = goodType.type
                underLineProvince.visibility = View.VISIBLE
                tvCity.visibility = View.GONE
                underLineCity.visibility = View.GONE
                loadSubTypes(goodType)
            } else {
                onSelected?.invoke(goodType)
                onClose?.invoke(this)
            }
        }

        tvProvince.setOnClickListener {
            tvTitle.text = "请选择一级分类"
            tvCity.visibility = View.GONE
            underLineProvince.visibility = View.VISIBLE
            underLineCity.visibility = View.GONE
            adapter.clear()
            adapter.addAll(firstLevelCache)
        }

        loadGoodTypes()
    }

    // Requests the types whose parent id is "0", which are the first level. onSubscribe adds the
    // Disposable to compositeDisposable, so clearing it on detach stops a late response from
    // reaching this view. A progress view is shown until onNext replaces the adapter's contents.
    fun loadGoodTypes() {
            RepositoryHolder.getRepository2().goodsTypeList(
                GoodsTypeListReq(
                    "0"
                )
            ).subscribe(
            null,
            object : CallbackObserver<GoodsTypeListResp>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    compositeDisposable.add(d)
                    recyclerView.showProgress()
                }

                override fun onNext(t: GoodsTypeListResp) {
                    super.onNext(t)
                    adapter.clear()
                    adapter.addAll(t.data)
                    // Cached after the adapter is filled, so the breadcrumb can show the same list
                    // later.
                    firstLevelCache = t.data
                }
            }
        )
    }

    // Same flow as loadGoodTypes but keyed by the tapped type's id. The response replaces the list
    // and leaves firstLevelCache untouched.
    fun loadSubTypes(goodType: GoodsType) {
            RepositoryHolder.getRepository2().goodsTypeList(
                GoodsTypeListReq(
                    goodType.id
                )
            ).subscribe(
            null,
            object : CallbackObserver<GoodsTypeListResp>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    compositeDisposable.add(d)
                    recyclerView.showProgress()
                }

                override fun onNext(t: GoodsTypeListResp) {
                    super.onNext(t)
                    adapter.clear()
                    adapter.addAll(t.data)
                }
            }
        )
    }

    // clear() disposes every pending request but keeps the container usable, so requests made
    // after the view is attached again are still tracked.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.clear()
    }
}
