/*
 * Shows the comment list for one good with pull-to-refresh and paging, plus buy-now, add-to-cart,
 * cart and shop shortcuts for that good. The `good` field is read once in onViewCreated, which
 * builds the adapter and wires every listener; onActivityCreated2 then makes the first request.
 * refreshComments always asks for page 1 and replaces the list, while loadMoreComments asks for
 * pageIndex + 1 when the adapter's more footer appears. buyNow and addToCart run the same spec,
 * quantity and stock checks before opening order confirmation or writing the cart.
 */
package com.cloud.anybuy.v2.ui.goods

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.hideScrollIndicators
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.ShowShopCartEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.DefaultAddress
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.GoodsCommentReq
import com.cloud.anybuy.v2.repository.api.GoodsCommentResp
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import com.cloud.anybuy.v2.repository.api.goodsCommentList
import com.cloud.anybuy.v2.repository.api.userDefaultAddress
import com.cloud.anybuy.v2.repository.db.addToCart
import com.cloud.anybuy.v2.ui.business.ShopFragment
import com.cloud.anybuy.v2.ui.buyer.BuyerOrderConfirmFragment
import com.cloud.anybuy.v2.ui.main.MainFragment
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.buyCountOf
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.greenrobot.eventbus.EventBus

class GoodCommentFragment : BaseFragmentV2(), ActivityProvider {

    lateinit var toolBar: Toolbar
    lateinit var adapter: GoodsCommentAdapter

    /**
     * Must be set before the view is created. When it is null, the bottom buttons get no listeners
     * and comment requests go out with an empty good id.
     */
    var good: Good? = null;
    /**
     * The last page that loaded successfully. A refresh resets it to 1, and a load-more raises it
     * by one only after its page arrives.
     */
    var pageIndex = 1
    private var pageSize = 10

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Accent
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent and not attached, so the container plays no part in the root's
        // layout params here.
        return inflater.inflate(R.layout.good_fragment_comment, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar = view.findViewById(com.jallalor.arch.ui.R.id.toolBar)
        toolBar.title = "商品评价"
        toolBar.inflateMenu(R.menu.menu_empty)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        val context = requireContext()
        // A local copy of the property so that the click lambdas below can use `good` as non-null.
        // A smart cast would not hold on the mutable property.
        val good = this.good

        adapter = GoodsCommentAdapter(context, true, this)

        val moreView = ClassicsMoreView(requireContext())
        adapter.setMore(moreView, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreClick() {
            }

            // Loading is driven by the adapter's more footer becoming visible, not by the refresh
            // layout.
            override fun onMoreShow() {
                loadMoreComments()
            }
        })
        adapter.setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
            }

            // Tapping the error footer puts the more footer back, so the same next page can be
            // requested again.
            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).layoutManager = layoutManager
        val itemDecoration = DividerDecoration(
            context.resources.getColor(R.color.bg_gray),
            context.resources.getDimensionPixelSize(R.dimen.x20)
        )
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).addItemDecoration(itemDecoration)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).setAdapterWithProgress(adapter)
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).recyclerView.apply {
            this.hideScrollIndicators()
        }

        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).apply {
            // Load-more on the refresh layout is off because paging goes through the adapter
            // footer.
            setEnableLoadMore(false)
            (refreshHeader as? ClassicsHeader)?.let { header ->
                header.setPrimaryColorId(R.color.colorAccent)
                header.setAccentColorId(R.color.text_white)
            }
        }

        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout)
            .setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
                // Fades the toolbar out as the refresh header is pulled down
                override fun onHeaderMoving(refreshHeader: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
                    super.onHeaderMoving(refreshHeader, isDragging, percent, offset, headerHeight, extendHeight)
                    toolBar?.let {
                        // Alpha falls as the header is pulled: with a toolbar bottom of 100,
                        // offset 0 gives 1.0, offset 50 gives 0.5 and offset 100 gives 0.
                        it.setAlpha((it.bottom - offset).toFloat() / it.bottom)
                    }
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    super.onRefresh(refreshLayout)
                    refreshComments()
                }
            })

        requireView().findViewById<ImageView>(R.id.ivBackTop).setOnClickListener {
            requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).recyclerView.smoothScrollToPosition(0)
        }

        // Shows the back-to-top button once the list has scrolled past the first few items
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                requireView().findViewById<ImageView>(R.id.ivBackTop)?.let {
                    // Position 2 keeps the button hidden and position 3 shows it.
                    if (layoutManager.findFirstVisibleItemPosition() >= 3) {
                        requireView().findViewById<ImageView>(R.id.ivBackTop)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivBackTop).visibility = View.GONE
                    }
                }
            }
        })

        good?.let {
            // The buy button is enabled only when buyCountOf returns a positive value. The other
            // buttons stay clickable either way.
            requireView().findViewById<Button>(R.id.btBuy).isEnabled = it.buyCountOf() > 0

            requireView().findViewById<Button>(R.id.btBuy).setOnClickListener {
                // Each tap resets the quantity to 1, so in buyNow and addToCart only the spec and
                // stock checks can reject it.
                good.number = 1
                buyNow(good)
            }

            requireView().findViewById<Button>(R.id.btShopCart).setOnClickListener {
                good.number = 1
                addToCart(good)
            }

            requireView().findViewById<TextView>(R.id.tvShopCart).setOnClickListener {
                // Returns to MainFragment first, then posts the event so the cart is shown there.
                popTo(MainFragment::class.java, false)
                EventBus.getDefault().post(ShowShopCartEvent())
            }

            requireView().findViewById<TextView>(R.id.tvShop).setOnClickListener {
                val frag = ShopFragment()
                // The shop screen gets both the good id and the seller id, and the back stack is
                // popped to GoodDetailFragment.
                frag.goodId = good.id
                frag.sellerId = good.userId
                startWithPopTo(frag, GoodDetailFragment::class.java, true)
            }
        }

    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // The first page is requested here and not in onViewCreated.
        refreshComments()
    }

    fun refreshComments() {
        val goodId = good?.id ?: ""
        // A refresh always requests page 1, whatever pageIndex holds.
        RepositoryHolder.getRepository2().goodsCommentList(GoodsCommentReq(1, pageSize, goodId))
            .subscribe(bindUntilDestroyView(), object : CallbackObserver<GoodsCommentResp>() {
                override fun onNext(it: GoodsCommentResp) {
                    super.onNext(it)
                    requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    // pageIndex and the list are reset only on success. A failed refresh keeps the
                    // old items and page count.
                    pageIndex = 1
                    adapter.clear()
                    adapter.addAll(it.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure the recycler shows its error view and the refresh header is
                    // closed as failed.
                    requireView().findViewById<EasyRecyclerView>(R.id.recyclerClassify).showError()
                    requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                }

            })
    }

    fun loadMoreComments() {
        val goodId = good?.id ?: ""
        // Requests the next page; for example, after a refresh pageIndex is 1, so page 2 is
        // fetched and pageIndex becomes 2 on success.
        RepositoryHolder.getRepository2().goodsCommentList(GoodsCommentReq(pageIndex + 1, pageSize, goodId))
            .subscribe(bindUntilDestroyView(), object : CallbackObserver<GoodsCommentResp>() {
                override fun onNext(it: GoodsCommentResp) {
                    super.onNext(it)
                    pageIndex++
                    adapter.addAll(it.data)
                }


                override fun onError(e: Throwable) {
                    super.onError(e)
                    // pageIndex is not advanced on failure. The footer switches to the error view,
                    // and tapping it retries the same page.
                    adapter.pauseMore()
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to PickerLauncher after the default handling.
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Checks run in order: a null buy price, then a quantity of 0 or less, then a quantity above
     * stock. A null number or count counts as 0, so number 1 with a null count shows the no-stock
     * toast. A true result only means the address request was started.
     */
    fun buyNow(good: Good): Boolean {
        val price = good.getBuyPrice()
        if (price == null) {
            showToast("请选择商品规格")
            return false
        }
        val buyCount = good.number ?: 0
        if (buyCount <= 0) {
            showToast("请选择购买数量")
            return false
        }
        val stock = price.count ?: 0
        if (buyCount > stock) {
            showToast("当前规格无库存")
            return false
        }
        // The confirmation screen opens only after the default address arrives, carrying that
        // address and a one-item list holding this good.
        RepositoryHolder.getRepository2().userDefaultAddress()
            .subscribe(bindUntilDestroyView(), object : CallbackObserver<DefaultAddress>(this) {
                override fun onNext(it: DefaultAddress) {
                    super.onNext(it)
                    val frag = BuyerOrderConfirmFragment()
                    frag.address = it.address
                    frag.goods = listOf(good)
                    startFragment(frag)
                }
            })
        return true
    }

    /**
     * Uses the same three checks as buyNow. A true result means the cart task was handed to a
     * database transaction.
     */
    fun addToCart(good: Good): Boolean {
        val price = good.getBuyPrice()
        if (price == null) {
            showToast("请选择商品规格")
            return false
        }
        val buyCount = good.number ?: 0
        if (buyCount <= 0) {
            showToast("请选择购买数量")
            return false
        }
        val stock = price.count ?: 0
        if (buyCount > stock) {
            showToast("当前规格无库存")
            return false
        }
        RepositoryHolder.getRepository2().getPersonalDb()
            .runInTransaction(AddToCartTask(good))
        return true
    }

    /**
     * Nested rather than inner, so it holds the good but no reference to the fragment.
     */
    private class AddToCartTask(val good: Good) : Runnable {
        override fun run() {
            // A non-null result is an error message to show instead of the success toast
            val result = RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().addToCart(good)
            if (result != null) {
                showToast(result)
            } else {
                showToast("添加至购物车成功")
            }
        }
    }
}
