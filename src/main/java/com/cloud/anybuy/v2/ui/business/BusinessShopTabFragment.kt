/*
 * Shows a two-column grid of goods for keyword, fetched page by page with pageSize items per
 * request. onViewCreated wires up the adapter, its load-more and error footers and a back-to-top
 * button. onActivityCreated2 then loads the first page, and each time the load-more footer comes
 * into view the next page is requested. A failed first page puts the whole list into its error
 * state, while a failed later page stops paging until the error footer is tapped.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.GoodListReq
import com.cloud.anybuy.v2.repository.api.GoodListResp
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.cloud.anybuy.v2.repository.api.goodsList
import com.cloud.anybuy.v2.ui.goods.GoodDetailFragment
import com.cloud.anybuy.v2.ui.goods.GoodSearchAdapter
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jallalor.easyrecyclerview.decoration.DividerGridDecoration

/**
 * 商品分类
 */
class BusinessShopTabFragment : BaseFragmentV2() {

    /**
     * This field is private and never assigned in this class, so every request sends its id as
     * null.
     */
    private var goodsType: GoodsType? = null
    /**
     * Created in onViewCreated; both load methods fill it, so neither may run before the view is
     * set up.
     */
    lateinit var adapter: GoodSearchAdapter
    private var pageSize = 20

    /**
     * Read on every request; BusinessShopFragment sets it right after construction.
     */
    var keyword: String? = null
    /**
     * The number of the last page loaded, advanced only on success. Example: after the first page
     * it is 1, the next request asks for 2, and on success it becomes 2.
     */
    var page: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.business_fragment_shop_tab, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GoodSearchAdapter(requireContext())
        val loadmore = ClassicsMoreView(requireContext())
        adapter.setMore(loadmore, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreClick() {

            }

            // Fires when the footer scrolls into view, and this drives paging.
            override fun onMoreShow() {
                loadNextPage()
            }
        })
        adapter.setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
            }

            // Tapping the error footer after a failed page resumes the load-more footer, so paging
            // can go on.
            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        adapter.setOnItemClickListener { view, viewHolder, position, id ->
            val good = adapter.getItem(position)
            val fragment = GoodDetailFragment().apply {
                this.good = good
            }
            startFragment(fragment)
        }
        // Two columns; the back-to-top check below relies on this count.
        val recyclerLayoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).setLayoutManager(recyclerLayoutManager)
        val right: Int = resources.getDimensionPixelSize(R.dimen.x10)
        val bottom: Int = resources.getDimensionPixelSize(R.dimen.x10)
        val color: Int = resources.getColor(R.color.bg_gray)
        val decoration: DividerGridDecoration = DividerGridDecoration(color, right, bottom)
         requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).addItemDecoration(decoration)

        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).setAdapterWithProgress(adapter)

        requireView().findViewById<ImageView>(R.id.ivBackTop).setOnClickListener {
            requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).recyclerView.smoothScrollToPosition(0)
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The callback can still arrive when the fragment has no view, and requireView
                // would throw then, so the view is checked through the nullable property first.
                if (this@BusinessShopTabFragment.view?.findViewById<ImageView>(R.id.ivBackTop) != null) {
                    // In this two-column grid, position 2 is the first item of the second row, so
                    // the button shows once the first row has scrolled away.
                    if (recyclerLayoutManager.findFirstVisibleItemPosition() >= 2) {
                        requireView().findViewById<ImageView>(R.id.ivBackTop).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivBackTop).visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // The first load starts here, after onViewCreated has created the adapter that its
        // callbacks fill.
        loadFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun loadFirstPage() {
                RepositoryHolder.getRepository2().goodsList(GoodListReq(1, pageSize, keyword, goodsType?.id)).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<GoodListResp>() {
                    override fun onNext(t: GoodListResp) {
                        super.onNext(t)
                        // Resetting page and clearing first makes a repeated first load replace
                        // the list instead of adding to it.
                        page = 1
                        adapter.clear()

                        adapter.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Only a failed first page switches the recycler to its error view.
                        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).showError()
                    }
                }
        )
    }

    fun loadNextPage() {
                RepositoryHolder.getRepository2().goodsList(GoodListReq(page + 1, pageSize, keyword, goodsType?.id)).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<GoodListResp>() {
                    override fun onNext(t: GoodListResp) {
                        super.onNext(t)
                        page += 1
                        adapter.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Stops further load-more requests; page is unchanged, so a retry asks for
                        // the same page number.
                        adapter.pauseMore()
                    }
                }
        )
    }

}
