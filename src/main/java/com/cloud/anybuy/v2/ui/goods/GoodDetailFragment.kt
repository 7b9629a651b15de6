/*
 * Shows the detail page for one goods item: a banner of its pictures, price, the chosen spec and
 * quantity, postage, seller location and a short preview of comments. It also offers buy now, add
 * to cart, open the shop, chat with the seller and view all comments. The caller must assign
 * `good` before the view is created. onViewCreated binds it to the views and click handlers, and
 * onActivityCreated2 then requests seller info and comments by its id. buyNow and addToCart run
 * the same spec, quantity and stock checks before acting, and repository results are subscribed
 * with bindUntilDestroyView().
 */
package com.cloud.anybuy.v2.ui.goods

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.ShowShopCartEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.db.addToCart
import com.cloud.anybuy.v2.repository.api.DefaultAddress
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.GoodsCommentReq
import com.cloud.anybuy.v2.repository.api.GoodsCommentResp
import com.cloud.anybuy.v2.repository.api.SellerInfoResp
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import com.cloud.anybuy.v2.repository.api.getGoodFormatStr
import com.cloud.anybuy.v2.repository.api.goodsCommentList
import com.cloud.anybuy.v2.repository.api.priceAndDiscount
import com.cloud.anybuy.v2.repository.api.sellerInfo
import com.cloud.anybuy.v2.repository.api.userDefaultAddress
import com.cloud.anybuy.v2.ui.buyer.BuyerOrderConfirmFragment
import com.cloud.anybuy.v2.ui.business.GoodPublishDetailAdapter
import com.cloud.anybuy.v2.ui.business.ShopFragment
import com.cloud.anybuy.v2.ui.chat.ChatFragment
import com.cloud.anybuy.v2.ui.main.MainFragment
import com.cloud.anybuy.v2.ui.widget.GoodFormatDialogView
import com.cloud.anybuy.v2.ui.widget.banner.BannerGlideImageLoader
import com.cloud.anybuy.v2.util.getBuyPriceOrFirst
import com.cloud.anybuy.v2.util.subscribe
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.percentOfScreenHeight
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import kotlinx.android.synthetic.main.good_fragment_detail.*
import org.greenrobot.eventbus.EventBus

class GoodDetailFragment : BaseFragmentV2() {

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Accent
        }
    }

    /**
     * Created only inside the non-null `good` block of onViewCreated, so with no good it stays
     * null and loaded comments are silently dropped by the safe calls in loadComments.
     */
    var commentAdapter: GoodsCommentAdapter? = null
        private set

    /**
     * Read once in onViewCreated and onActivityCreated2; if still null then, no views are bound
     * and seller info and comments are requested with an empty id.
     */
    var good: Good? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and without attaching; the fragment framework adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.good_fragment_detail, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar.inflateMenu(R.menu.menu_empty)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        ivBack.setOnClickListener {
            activity?.onBackPressed()
        }

        // Colors and the back-to-top threshold are captured once here so the scroll listener does
        // not look them up on every scroll event.
        val primaryColor = resources.getColor(R.color.bg_Accent)
        val mainTransparent = resources.getColor(R.color.transparent)
        // Half the screen height in pixels; scrolling past it reveals the back-to-top button.
        val scrollViewY = percentOfScreenHeight(0.5f)
        ivBackTop.setOnClickListener {
            scrollView.fling(0)
            scrollView.smoothScrollTo(0, 0)
        }
        // Swaps the floating back icon for the solid toolbar once the page scrolls past the
        // banner. For example, with a 600px banner, scrollY 601 shows the toolbar and scrollY 600
        // shows the icon. If the banner view is null the threshold is 0, so any scroll shows the
        // toolbar.
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > (banner?.height ?: 0)) {
                ivBack.visibility = View.GONE
                toolBar.visibility = View.VISIBLE
                llToolbar.setBackgroundColor(primaryColor)
            } else {
                ivBack.visibility = View.VISIBLE
                toolBar.visibility = View.GONE
                llToolbar.setBackgroundColor(mainTransparent)
            }

            // Guards against the synthetic view lookup returning null while the view is being torn
            // down.
            if (ivBackTop != null) {
                if (scrollY > scrollViewY) {
                    ivBackTop.visibility = View.VISIBLE
                } else {
                    ivBackTop.visibility = View.GONE
                }
            }
        }

        banner.setImageLoader(BannerGlideImageLoader())


        // Nested scrolling is off so the details list scrolls as part of the outer
        // NestedScrollView instead of on its own.
        recyclerDetails.recyclerView.isNestedScrollingEnabled = false
        val adapter = GoodPublishDetailAdapter(context!!)
        recyclerDetails.setLayoutManager(LinearLayoutManager(context!!))
        recyclerDetails.addItemDecoration(
                DividerDecoration(resources.getColor(R.color.bg_gray), resources.getDimensionPixelSize(R.dimen.y20)))
        recyclerDetails.adapter = adapter

        good?.let { good ->
            toolBar.title = good.name
            tvPrice.text = good.priceAndDiscount()
            tvName.text = good.name
            tvDesc.text = good.title
            refreshPriceInfo(good)
            tvSelect.setOnClickListener {
                val dialogView = GoodFormatDialogView(context!!)
                dialogView.show(good)
                // The dialog passes its own good into this callback. The dialog is closed only
                // when buyNow's checks pass, so the user can fix the spec or quantity without
                // reopening it.
                dialogView.onBuy = { good, dialog ->
                    if (buyNow(good)) {
                        dialog.dismiss()
                    }
                }
                // The dialog edits the spec and quantity held on the good, so the summary text,
                // price and postage are recomputed when it closes.
                dialogView.onDismiss = {
                    refreshPriceInfo(good)
                }
            }

            // The banner always gets exactly three URLs, one for each picture field, in order.
            val bannerImages = good.run {
                listOf(
                        toResourceUrl(picture0), toResourceUrl(picture1), toResourceUrl(picture2)
                )
            }
            banner.setImages(bannerImages)

            btBuy.setOnClickListener {
                buyNow(good)
            }

            btShopCart.setOnClickListener {
                addToCart(good)
            }

            tvShopCart.setOnClickListener {
                // Returns to MainFragment first and then posts a sticky event. EventBus keeps a
                // sticky event for subscribers that register later, so the main screen can still
                // receive it and show the cart.
                popTo(MainFragment::class.java, false)
                EventBus.getDefault().postSticky(ShowShopCartEvent())
            }

            tvShop.setOnClickListener {
                val fragment = ShopFragment()
                fragment.goodId = good.id
                fragment.sellerId = good.userId
                startFragment(fragment, GoodDetailFragment::class.java, true)
            }

            // Shows the monthly sales count, falling back to 0 when it is unknown.
            tvSale.text = "月销: ${this.good?.monthSales ?: 0}件"

            adapter.clear()
            // Each comma-separated entry of the details string becomes one row of the details
            // list.
            adapter.addAll(good.details?.split(","))
            tvService.text = good.service
            // Postage comes from the chosen price entry, or the first one if none is chosen; it
            // falls back to "0.00".
            tvPostage.text = "快递: ¥${good.getBuyPriceOrFirst()?.postage ?: "0.00"}"
            tvActivity.text = "暂无活动"
            commentAdapter = GoodsCommentAdapter(context!!, false)
            recyclerCommont.setLayoutManager(LinearLayoutManager(context!!))
            // The comment list is made unfocusable so it does not take focus inside the scroll
            // view.
            recyclerCommont.recyclerView.isFocusable = false
            recyclerCommont.recyclerView.isFocusableInTouchMode = false
            recyclerCommont.setAdapter(commentAdapter)
            recyclerCommont.addItemDecoration(
                    DividerDecoration(resources.getColor(R.color.divder_f2), resources.getDimensionPixelSize(R.dimen.y1),
                            resources.getDimensionPixelSize(R.dimen.x30), resources.getDimensionPixelSize(R.dimen.x30)))
            // Tapping the error view retries loading the comments; loadComments shows that view
            // when a request fails.
            recyclerCommont.errorView?.setOnClickListener {
                loadComments(good.id.toString())
            }

            tvCommentAll.setOnClickListener {
                val fragment = GoodCommentFragment()
                fragment.good = this.good
                startFragment(fragment)
            }

            tvCustomerService.setOnClickListener {
                // The sender id is taken from the cached user detail and becomes empty if none is
                // loaded; the seller's id is the receiver.
                val user = RepositoryHolder.getRepository2().getUserDetail().value
                val sid = user?.user?.id ?: ""
                val receiverId = good.userId ?: ""
                ChatFragment.start(sid, receiverId)
            }
        }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)

        // An empty id is used when no good was assigned.
        val goodId = good?.id ?: ""
        loadSellerInfo(goodId)
        loadComments(goodId)
    }


    fun loadSellerInfo(goodId: String) {
        // The response is cast to Any and cast back in onNext. showSellerInfo calls super.onNext
        // so the base observer still sees the value, then shows the province and city joined
        // together, with each missing part left empty.
        RepositoryHolder.getRepository2().sellerInfo(goodId).cast(Any::class.java).subscribe(bindUntilDestroyView(),
                object : CallbackObserver<Any>() {

                    override fun onNext(value: Any) {
                        showSellerInfo(value as SellerInfoResp)
                    }

                    fun showSellerInfo(t: SellerInfoResp) {
                        super.onNext(t)
                        tvBusinessAddress.text = "${t.data?.province
                                ?: ""}${t.data?.city
                                ?: ""}"
                    }
                })
    }

    /**
     * Returns true once the address request has started, not when an order exists. Navigation to
     * order confirmation happens later in the callback, with the user's default address and this
     * good as the only item. A stock count of null counts as 0; for example, quantity 3 against
     * count 2 is refused with the no-stock toast.
     */
    fun buyNow(good: Good): Boolean {
        val buyPrice = good.getBuyPrice()
        if (buyPrice == null) {
            showToast("请选择商品规格")
            return false
        }

        val number = good.number ?: 0
        if (number <= 0) {
            showToast("请选择购买数量")
            return false
        }

        if (number > (buyPrice.count ?: 0)) {
            showToast("当前规格无库存")
            return false
        }

        RepositoryHolder.getRepository2().userDefaultAddress().cast(Any::class.java).subscribe(bindUntilDestroyView(),
                object : CallbackObserver<Any>(this) {
                    override fun onNext(value: Any) {
                        showDefaultAddress(value as DefaultAddress)
                    }

                    fun showDefaultAddress(t: DefaultAddress) {
                        super.onNext(t)
                        val fragment = BuyerOrderConfirmFragment()
                        fragment.address = t.address
                        fragment.goods = listOf(good)
                        startFragment(fragment)
                    }
                })
        return true
    }

    /**
     * Uses the same checks as buyNow. The DAO's addToCart runs inside a transaction on the
     * personal database; a non-null message it returns is shown in place of the success toast.
     */
    fun addToCart(good: Good): Boolean {
        val buyPrice = good.getBuyPrice()
        if (buyPrice == null) {
            showToast("请选择商品规格")
            return false
        }

        val number = good.number ?: 0
        if (number <= 0) {
            showToast("请选择购买数量")
            return false
        }

        if (number > (buyPrice.count ?: 0)) {
            showToast("当前规格无库存")
            return false
        }

        RepositoryHolder.getRepository2().getPersonalDb().runInTransaction {
            val message = RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().addToCart(good)
            if (message != null) {
                showToast(message)
            } else {
                showToast("添加至购物车成功")
            }
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the scroll listener so it no longer touches the views after they are destroyed.
        scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
    }

    fun loadComments(goodId: String) {
        // Shows progress first; on failure onError switches to the error view, and the retry
        // handler set in onViewCreated calls this method again.
        recyclerCommont.showProgress()
        RepositoryHolder.getRepository2().goodsCommentList(GoodsCommentReq(1, 3, goodId)).cast(Any::class.java).subscribe(bindUntilDestroyView(),
                object : CallbackObserver<Any>() {
                    override fun onNext(value: Any) {
                        showComments(value as GoodsCommentResp)
                    }

                    fun showComments(t: GoodsCommentResp) {
                        super.onNext(t)
                        val data = t.data
                        // Clears the list before adding, so a retry replaces the old comments
                        // instead of appending to them.
                        commentAdapter?.clear()
                        commentAdapter?.addAll(data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)

                        recyclerCommont.showError()
                    }
                })
    }

    /**
     * Builds the selection summary as the spec description, " x ", and the quantity, for example
     * "Red x 2", with quantity 0 when unset. The text is empty when no spec is chosen.
     */
    fun refreshPriceInfo(good: Good) {
        val select = good.getBuyPrice()?.getGoodFormatStr()?.desc
        if (select != null) {
            tvSelect.text = "${select} x ${good.number ?: 0}"
        } else {
            tvSelect.text = ""
        }
        tvPrice.text = good.priceAndDiscount()
        tvPostage.text = "快递: ¥${good.getBuyPriceOrFirst()?.postage ?: "0.00"}"
    }
}
