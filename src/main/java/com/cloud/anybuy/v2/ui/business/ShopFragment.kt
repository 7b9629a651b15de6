/*
 * Shows one seller's goods in a two-column grid with pull-to-refresh and endless scrolling, and
 * puts the shop name in the toolbar. onLazyInitView calls refreshGoods. That loads page 1,
 * replaces the adapter contents and asks for seller info by goodId to retitle the toolbar. When
 * the adapter's footer comes into view, loadMoreGoods requests page + 1 and moves page forward
 * only on success. sellerId and goodId should be set before the first load, because null values
 * are sent as empty strings. Each request is tied to the view's lifetime through
 * bindUntilDestroyView.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.SellerInfoResp
import com.cloud.anybuy.v2.repository.api.UserSellerGoodsListReq
import com.cloud.anybuy.v2.repository.api.UserSellerGoodsListResp
import com.cloud.anybuy.v2.repository.api.sellerInfo
import com.cloud.anybuy.v2.repository.api.userSellerGoodsList
import com.cloud.anybuy.v2.ui.chat.ChatFragment
import com.cloud.anybuy.v2.ui.goods.GoodDetailFragment
import com.cloud.anybuy.v2.ui.goods.GoodSearchAdapter
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jallalor.easyrecyclerview.decoration.DividerGridDecoration
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import kotlinx.android.synthetic.main.good_fragment_shop.*

class ShopFragment: BaseFragmentV2() {

    // Sent as userId in every goods request and as the seller argument when opening the chat.
    var sellerId: String? = null
    // Key for the seller-info lookup, so the shop name is found through a good rather than through
    // sellerId.
    var goodId: String? = null
    lateinit var adapter: GoodSearchAdapter
    lateinit var toolBar: Toolbar
    // Last page that loaded successfully. A refresh resets it to 1, and only a successful
    // load-more raises it.
    var page = 1
    // Sent as limit in both the refresh and the load-more request.
    private var pageSize = 10

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Accent
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the container plays no part in resolving the root view's
        // layout parameters.
        return inflater.inflate(R.layout.good_fragment_shop, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar = view.findViewById(R.id.toolBar)
        toolBar.title = "店铺"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        toolBar.inflateMenu(R.menu.menu_contanct)
        toolBar.menu.findItem(R.id.menu_service)?.setOnMenuItemClickListener {
            val repo = RepositoryHolder.getRepository2()
            val data = repo.getUserDetail().value
            // If the user detail has not loaded yet, an empty user id is passed. A null sellerId
            // is also passed as an empty string.
            ChatFragment.start(data?.user?.id?:"",sellerId?:"")
            // Returning true marks the menu click as handled.
            return@setOnMenuItemClickListener true
        }

        adapter = GoodSearchAdapter(context!!)
        val moreView = ClassicsMoreView(context!!)
        // The footer view triggers paging: each time it is shown, the next page is fetched. Clicks
        // on it do nothing.
        adapter.setMore(moreView, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                loadMoreGoods()
            }

            override fun onMoreClick() {

            }
        })
        // This error footer is what the user sees after loadMoreGoods calls pauseMore. Tapping it
        // calls resumeMore so loading more can continue.
        adapter.setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorClick() {
                adapter.resumeMore()
            }

            override fun onErrorShow() {

            }

        })
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(view: RecyclerView, viewHolder: RecyclerView.ViewHolder, position: Int, id: Long) {
                val good = adapter.getItem(position)
                openGoodDetail(good)
            }
        })
        // Two columns. The scroll listener below depends on this width when it checks position 2.
        val gridLayoutManager = GridLayoutManager(context, 2)
        recyclerClassify.layoutManager = gridLayoutManager
        val dividerGridDecoration = DividerGridDecoration(context!!.resources.getColor(R.color.bg_gray), context!!.resources.getDimensionPixelSize(R.dimen.x10),context!!.resources.getDimensionPixelSize(R.dimen.x10));

        recyclerClassify.addItemDecoration(dividerGridDecoration)
        recyclerClassify.setAdapterWithProgress(adapter)
        // The refresh layout's own load-more is switched off because paging runs through the
        // adapter's footer instead.
        refreshLayout.setEnableLoadMore(false)
        val refreshHeader = refreshLayout.refreshHeader
        if (refreshHeader is ClassicsHeader) {
            refreshHeader.setPrimaryColorId(R.color.colorAccent)
            refreshHeader.setAccentColorId(R.color.text_white)

        }
        refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener(){
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                // fade the toolbar out while the header is pulled down
                if(toolBar != null){
                    // Alpha falls as the header is pulled. For example, with a toolbar bottom of
                    // 120, an offset of 0 gives 1.0 and an offset of 60 gives 0.5.
                    toolBar.alpha = (toolBar.bottom - offset).toFloat() / toolBar.bottom
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                super.onRefresh(refreshLayout)
                refreshGoods()
            }
        })

        ivBackTop.setOnClickListener {
            recyclerClassify.recyclerView.smoothScrollToPosition(0)
        }

        recyclerClassify.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(ivBackTop != null){
                    // With two columns, position 2 is the first item of the second row, so the
                    // button shows once the first row is fully off screen.
                    val firstPosition = gridLayoutManager.findFirstVisibleItemPosition()
                    println("###firstPosition:"+firstPosition)

                    // show the back-to-top button once the first row has scrolled away
                    if(firstPosition >= 2){
                        ivBackTop.visibility = View.VISIBLE

                    }else{
                        ivBackTop.visibility = View.GONE

                    }
                }
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load waits for lazy init rather than happening in onViewCreated.
        refreshGoods()
    }

    fun refreshGoods() {
        // Always asks for page 1 with the fixed status "0", whatever page has already been loaded.
        RepositoryHolder.getRepository2().userSellerGoodsList(UserSellerGoodsListReq(
            userId = sellerId?:"",//商家Id
            page = 1,//商品页码
            limit = pageSize,//商品分页大小
            status = "0")).subscribe(bindUntilDestroyView(), object : CallbackObserver<UserSellerGoodsListResp>() {
            override fun onNext(t: UserSellerGoodsListResp) {
                super.onNext(t)
                page = 1
                // Clearing before adding means a refresh replaces the list instead of appending
                // duplicates.
                adapter.clear()
                adapter.addAll(t.data)
                page = 1
                refreshLayout.finishRefresh(true)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure the recycler's error view is shown and the pull-to-refresh is
                // finished as unsuccessful.
                recyclerClassify.showError()
                refreshLayout.finishRefresh(false)
            }
        })
        // The seller info is requested on every refresh, in parallel with the goods, and whether
        // or not the goods load succeeds.
        loadSellerInfo(goodId?:"")
    }

    fun loadMoreGoods() {
        // page itself is not changed here. For example, with page at 3 this requests page 4, and
        // page becomes 4 only in onNext, so a failed page is asked for again under the same
        // number.
        RepositoryHolder.getRepository2().userSellerGoodsList(UserSellerGoodsListReq(
            userId = sellerId?:"",//商家Id
            page = page + 1,//商品页码
            limit = pageSize,//商品分页大小
            status = "0")).subscribe(bindUntilDestroyView(), object : CallbackObserver<UserSellerGoodsListResp>() {
            override fun onNext(t: UserSellerGoodsListResp) {
                super.onNext(t)
                page += 1
                adapter.addAll(t.data)

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Stops further automatic loading until the user taps the error footer.
                adapter.pauseMore()
            }
        })
    }

    fun openGoodDetail(good: Good) {
        val newFragment = GoodDetailFragment()
        // The clicked Good is handed over through a property before the detail fragment is pushed.
        newFragment.good = good
        startFragment(newFragment)
    }

    fun loadSellerInfo(goodId: String) {
        RepositoryHolder.getRepository2().sellerInfo(goodId).subscribe(this.bindUntilDestroyView(), object : CallbackObserver<SellerInfoResp>() {

            override fun onNext(t: SellerInfoResp) {
                super.onNext(t)
                // The title is replaced by shopName, which may be null when data is missing.
                // Errors are left to CallbackObserver's default handling.
                toolBar.title = t.data?.shopName
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
