/*
 * Shows a two-pane goods category screen: a left list of top-level types and a right three-column
 * grid of the chosen type's children. loadGoodsTypes fills the left adapter and selects its first
 * row. The selection listener then requests that type's children and fills the grid. Tapping a
 * grid cell opens GoodSearchFragment for that type, and pull-to-refresh runs loadGoodsTypes again.
 * Both adapters are created in onViewCreated, so they must exist before the first load.
 */
package com.cloud.anybuy.v2.ui.goods

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.hideScrollIndicators
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.GoodsTypeListReq
import com.cloud.anybuy.v2.repository.api.GoodsTypeListResp
import com.cloud.anybuy.v2.repository.api.goodsTypeList
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class GoodClassificationFragment : BaseFragmentV2() {

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Accent
        }
    }

    /**
     * Left list, whose selection drives the grid; it is assigned in onViewCreated, and reading it
     * before then throws.
     */
    lateinit var adapter1: GoodClassifyParentAdapter

    /**
     * Right grid of the selected type's children; its content is replaced on each answer.
     */
    lateinit var adapter2: GoodClassifyChildAdapter

    /**
     * With a null root, the layout_ attributes on the layout's root element are not applied.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.good_fragment_classfication, null, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).title = "商品分类"
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        val context = requireContext()

        adapter1 = GoodClassifyParentAdapter(context).apply {
            // Inside apply, getItem and selectedPosition belong to adapter1, and it is the newly
            // selected position.
            setOnSelectedListener {
                val goodsType = getItem(it)
                // The grid shows progress until the answer arrives; an error swaps it for the
                // error view.
                requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify2).showProgress()
                RepositoryHolder.getRepository2().goodsTypeList(GoodsTypeListReq(goodsType.id)).subscribe(bindUntilDestroyView(), object : CallbackObserver<GoodsTypeListResp>() {
                    override fun onNext(t: GoodsTypeListResp) {
                        super.onNext(t)
                        // A late answer for a category no longer selected is dropped.
                        if (selectedPosition != it) return
                        // Clearing before adding leaves the grid holding only the latest type's
                        // children.
                        adapter2.clear()
                        adapter2.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify2).showError()
                    }
                })
            }
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify1).let {
            it.recyclerView.hideScrollIndicators()
            it.setLayoutManager(LinearLayoutManager(context))
            it.setAdapterWithProgress(adapter1)
        }

        adapter2 = GoodClassifyChildAdapter(context).apply {
            setOnItemClickListener { recyclerView, viewHolder, position, id ->
                val goodsType = getItem(position)
                val fragment = GoodSearchFragment()
                fragment.goodsType = goodsType
                startFragment(fragment)
            }
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify2).let {
            it.recyclerView.hideScrollIndicators()

            // Items of view type 0 take one column; any other view type spans the whole row
            val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter2.getItemViewType(position) == 0) 1 else 3
                }
            }
            // Three columns: with only type 0 items, seven children lay out as rows of 3, 3 and 1.
            val layoutManager = GridLayoutManager(context, 3)
            layoutManager.spanSizeLookup = spanSizeLookup
            it.setLayoutManager(layoutManager)
            it.setAdapter(adapter2)
        }

        // Only pull-down refresh is used, so load-more is turned off.
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        (requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).refreshHeader as? ClassicsHeader)?.run {
            setPrimaryColorId(R.color.colorAccent)
            setAccentColorId(R.color.text_white)
        }
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                // requireView throws when there is no view, so the fade is skipped once the view
                // or the toolbar is gone.
                if (view?.findViewById<CenterToolBar>(R.id.toolBar) != null) {
                    // Alpha falls as the header is pulled: with bottom 120 and offset 30 it is
                    // (120 - 30) / 120 = 0.75, and offset 0 gives 1.
                    requireView().findViewById<CenterToolBar>(R.id.toolBar).alpha = (requireView().findViewById<CenterToolBar>(R.id.toolBar).bottom - offset).toFloat() / requireView().findViewById<CenterToolBar>(R.id.toolBar).bottom
                }
            }

            // Pull-to-refresh reloads the left list. loadGoodsTypes then finishes it with true on
            // success or false on error.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                super.onRefresh(refreshLayout)
                loadGoodsTypes()
            }
        })
    }

    /**
     * First load; both adapters are already built at this point, since loadGoodsTypes uses them.
     */
    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        loadGoodsTypes()
    }

    fun loadGoodsTypes() {
        // This is the same request as for the children, with "0" in place of a type id, and it
        // yields the left list.
        RepositoryHolder.getRepository2().goodsTypeList(GoodsTypeListReq("0")).subscribe(bindUntilDestroyView(), object : CallbackObserver<GoodsTypeListResp>() {
            override fun onNext(t: GoodsTypeListResp) {
                super.onNext(t)
                adapter1.clear()
                adapter1.addAll(t.data)
                // The setter triggers the child request only if the old value differs from 0, so
                // on a refresh where item 0 was already selected the grid is reloaded here.
                if (adapter1.selectedPosition == 0) adapter1.notifySelected() else adapter1.selectedPosition = 0
                // This also runs on the first load, when no refresh is in progress.
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                // Only the left list shows the error; the grid keeps whatever it held.
                requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify1).showError()
            }
        })
    }
}
