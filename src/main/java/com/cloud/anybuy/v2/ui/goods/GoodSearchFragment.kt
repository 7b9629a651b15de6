/*
 * Shows a paged two-column grid of goods that match either a search keyword or a goods type, with
 * pull-to-refresh and load-on-scroll. The caller sets keyword or goodsType before starting the
 * fragment. onViewCreated wires the adapter, grid, refresh header and back-to-top button, and
 * onActivityCreated2 then fetches the first page. When the adapter's "more" footer comes into
 * view, loadNextPage is called. The page field, reset by loadFirstPage and advanced by
 * loadNextPage, is the only paging state the two methods share. Tapping an item opens its detail
 * screen.
 */
package com.cloud.anybuy.v2.ui.goods

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.GoodListReq
import com.cloud.anybuy.v2.repository.api.GoodListResp
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.cloud.anybuy.v2.repository.api.goodsList
import com.cloud.anybuy.v2.repository.api.buildApiService
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jallalor.easyrecyclerview.decoration.DividerGridDecoration
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class GoodSearchFragment : BaseFragmentV2() {

    lateinit var toolBar: Toolbar

    lateinit var adapter: GoodSearchAdapter

    /**
     * Number of the last page loaded successfully; loadNextPage asks for page + 1 and increments
     * only on success, so after a failure the same page is requested again.
     */
    var page: Int = 1
    /**
     * Same page size for the first and following requests, so page numbers stay consistent.
     */
    private var pageSize: Int = 20

    //分类
    var goodsType: GoodsType? = null

    //搜索关键词
    var keyword: String? = null


    /**
     * The theme is configured at construction time, before any view of this fragment is inflated.
     */
    init {
        configureStyle { themeResId = R.style.AppThemeV2_Accent }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.good_fragment_search, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar = view.findViewById(com.jallalor.arch.ui.R.id.toolBar)
        // Placeholder only; the end of onViewCreated replaces it with the keyword or the goods
        // type.
        toolBar.title = "产品分类"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        adapter = GoodSearchAdapter(context!!)

        val classicsMoreView = ClassicsMoreView(context!!)
        // The "more" footer drives paging: each time it is shown at the end of the list, the next
        // page is fetched; clicking it does nothing.
        adapter.setMore(classicsMoreView, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                loadNextPage()
            }

            override fun onMoreClick() {
            }
        })
        // After loadNextPage fails and pauses the footer, tapping this error view calls resumeMore
        // so the footer can trigger loading again.
        adapter.setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorClick() {
                adapter.resumeMore()
            }

            override fun onErrorShow() {
            }
        })
        // The position comes from the adapter, so it maps to the tapped good.
        adapter.setOnItemClickListener { target, holder, position, id ->
            val good: Good = adapter.getItem(position)
            openGoodDetail(good)
        }

        // Kept as a local so the scroll listener below can read the first visible position from
        // it.
        val layoutManager = GridLayoutManager(context, 2);

        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).layoutManager =
            layoutManager

        //子类间距
        val defaultSpace = context!!.resources.getDimensionPixelSize(R.dimen.x10)
        val decorationColor = context!!.resources.getColor(R.color.bg_gray)
        // The same pixel spacing is used for the horizontal and vertical gaps between cells.
        val dividerItemDecoration =
            DividerGridDecoration(decorationColor, defaultSpace, defaultSpace)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).addItemDecoration(
            dividerItemDecoration
        )
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify)
            .setAdapterWithProgress(adapter)

        // The refresh layout's own load-more is turned off because paging is handled by the
        // adapter's more footer; only pull-down refresh is used here.
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        (requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).refreshHeader)?.apply {
            // Colors are applied only when the header is a ClassicsHeader; other header types keep
            // their own styling.
            if (this is ClassicsHeader) {
                setPrimaryColorId(R.color.colorAccent)
                setAccentColorId(R.color.text_white)
            }
        }
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
            .setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
                override fun onHeaderMoving(
                    header: RefreshHeader?,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    headerHeight: Int,
                    maxDragHeight: Int
                ) {
                    super.onHeaderMoving(
                        header,
                        isDragging,
                        percent,
                        offset,
                        headerHeight,
                        maxDragHeight
                    )
                    // Fades the toolbar as the header is pulled, for example with bottom 120 and
                    // offset 60 the alpha becomes (120-60)/120 = 0.5, and with offset 0 it is 1.
                    toolBar?.alpha =
                        (toolBar.bottom - offset) / toolBar.bottom.toFloat()

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    super.onRefresh(refreshLayout)
                    // Pull-down refresh always restarts from page 1 and replaces the list.
                    loadFirstPage()
                }

            })

        // Smooth-scrolls back to the first item of the grid.
        requireView().findViewById<ImageView>(R.id.ivBackTop).setOnClickListener {
            requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify)
                .recyclerView.smoothScrollToPosition(0)
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).setOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Checks the view first, because this listener can run when the fragment has no
                // view and requireView would then throw.
                if (this@GoodSearchFragment.view?.findViewById<ImageView>(R.id.ivBackTop) != null) {
                    val firstPosition = layoutManager.findFirstVisibleItemPosition()
                    println("###firstPosition:$firstPosition")
                    // With two columns, positions 0 and 1 form the first row, so the button stays
                    // hidden while that row is still the first visible one.
                    if (firstPosition < 2) {
                        requireView().findViewById<ImageView>(R.id.ivBackTop).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivBackTop).visibility =
                            View.VISIBLE
                    }
                }

            }
        })
        // A keyword takes precedence over the goods type for the title; if both are null the title
        // is null.
        if (keyword != null) {
            toolBar.title = keyword
        } else {
            toolBar.title = goodsType?.type
        }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)

        // Loads the first page here, after the view and adapter are set up, because the callbacks
        // use both.
        loadFirstPage()
    }

    fun loadFirstPage() {
            // Requests page 1 with the keyword and the goods type id. The subscription is tied to
            // the view's lifetime through bindUntilDestroyView. On success it ends the refresh and
            // replaces the items. On failure it shows the grid's error view and ends the refresh
            // as failed.
            buildApiService().goodsList(
                GoodListReq(
                    1,
                    pageSize,
                    keyword = keyword,
                    goodsTypeChildren = goodsType?.id
                )
            ).subscribe(
            bindUntilDestroyView(), object : CallbackObserver<GoodListResp>() {
                override fun onNext(t: GoodListResp) {
                    super.onNext(t)
                    requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh(true)
                    // Resetting page here lets a refresh after several loaded pages continue from
                    // page 2 again.
                    page = 1
                    adapter.clear()
                    adapter.addAll(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify)
                        .showError()
                    requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh(false)
                }
            }
        )
    }

    fun loadNextPage() {
            // Uses the same filters as loadFirstPage so the pages belong to one result set. On
            // success it advances page and appends the items. On failure pauseMore stops the
            // footer from loading until the error view is tapped.
            buildApiService().goodsList(
                GoodListReq(
                    page + 1,
                    pageSize,
                    keyword = keyword,
                    goodsTypeChildren = goodsType?.id
                )
            ).subscribe(
            bindUntilDestroyView(), object : CallbackObserver<GoodListResp>() {
                override fun onNext(t: GoodListResp) {
                    super.onNext(t)
                    page++
                    adapter.addAll(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    adapter.pauseMore()
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun openGoodDetail(good: Good) {
        GoodDetailFragment().apply {
            // The good is handed over through a property before the fragment is started.
            this.good = good
        }.also {
            startFragment(it)
        }
    }

    companion object
}
