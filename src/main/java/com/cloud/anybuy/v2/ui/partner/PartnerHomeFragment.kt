/*
 * Shows the partner's avatar, phone and score above a paged list of exchange records, inside a
 * scroll view that stops scrolling once the list reaches the toolbar. setupLoadMore ties
 * pull-to-refresh to onRefresh and reaching the list end to onLoadMore. onRefresh reloads page 1
 * and replaces the list. onLoadMore appends the page after pageNum. pageNum moves only when a page
 * arrives, so a failed load asks for the same page again. The first refresh runs on lazy init, and
 * another runs when the withdraw screen calls back.
 */
package com.cloud.anybuy.v2.ui.partner

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.ExchangeListReq
import com.cloud.anybuy.v2.repository.api.ExchangeListResp
import com.cloud.anybuy.v2.repository.api.QueryUserDetailResp
import com.cloud.anybuy.v2.repository.api.UserDetail
import com.cloud.anybuy.v2.repository.api.exchangeList
import com.cloud.anybuy.v2.repository.api.queryUserDetail
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.getDimensionPixelSize2
import com.jallalor.arch.common.extensions.getLocationOnScreenY
import com.jallalor.arch.common.extensions.hideScrollIndicators
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.partner_fragment_home.*

class PartnerHomeFragment : BaseFragmentV2() {
    // Extra gap kept below the toolbar when deciding where the list stops the outer scroll.
    val spacing = getDimensionPixelSize2(R.dimen.y10)
    lateinit var adapter: ExchangeAdapter
    // Last page loaded successfully. A successful refresh resets it to 1, and each successful
    // load-more adds one.
    var pageNum = 1
    private val pageSize = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.partner_fragment_home, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setTitle("合伙人积分")
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        adapter = ExchangeAdapter(context!!)
        // Pull-to-refresh and load-more on this adapter both call back into onRefresh and
        // onLoadMore, using pageSize as the page length.
        adapter.setupLoadMore(refreshLayout, pageSize, ::onRefresh, ::onLoadMore)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapterWithProgress(adapter)
        recyclerView.recyclerView.hideScrollIndicators()
        refreshLayout.refreshHeader.let {
            // Only a ClassicsHeader is recoloured. Any other header keeps its own colours.
            when (it) {
                is ClassicsHeader -> {
                    it.setPrimaryColorId(R.color.transparent)
                    it.setAccentColorId(R.color.text_white)
                }
                else -> {}
            }
        }
        // Let the scroll view scroll only until the list reaches the bottom of the toolbar
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val toolbarMaxY = toolBar.getLocationOnScreenY() + toolBar.height + spacing

            val scrollViewCanScroll = scrollView.canScrollVertically(1)
            // The outer view keeps scrolling only while the list container is still below the
            // toolbar bottom plus spacing and more content lies below. Otherwise scrolling is
            // handed off.
            if (llRecycler.getLocationOnScreenY()> toolbarMaxY&&scrollViewCanScroll){
                scrollView.needScroll = true
            }else {
                scrollView.needScroll = false
                // This pins the list to the limit. For example, with the limit at 200 and the list
                // top at 180, deltaY is -20, and scrollBy(0, -20) moves the list top back down to
                // 200.
                val deltaY = llRecycler.getLocationOnScreenY() - toolbarMaxY
                if (deltaY != 0) scrollView.scrollBy(0, deltaY)
            }

        })

        // The withdraw screen gets a callback that auto-refreshes this fragment, which reloads the
        // user detail and the exchange list.
        btWithdarwCash.setThrottledClickListener { startFragment(WithdrawCashFragment().apply { callback = { this@PartnerHomeFragment.refreshLayout.autoRefresh() } }) }
        // Each change to the observed user detail redraws the header. A missing photo loads an
        // empty path, so Glide falls back to the head image.
        RepositoryHolder.getRepository2().getUserDetail().observe(this, android.arch.lifecycle.Observer<UserDetail> { detail ->
            Glide.with(ivHead)
                    .load(detail?.user?.photo?.ensureResourceUrl() ?: "")
                    .apply(RequestOptions()
                            .error(R.mipmap.head)
                            .placeholder(R.mipmap.head))
                    .into(ivHead)
            tvPhone.text = detail?.user?.phone
            // A null score becomes the text "null", because toString is called on a nullable
            // value.
            tvIntegral.text = detail?.user?.score.toString()
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // autoRefresh starts the refresh animation, and the refresh listener from setupLoadMore
        // then calls onRefresh.
        refreshLayout.autoRefresh()
    }

    fun onRefresh() {
        // Starts a user detail query with a bare observer. It is not bound to the view's
        // lifecycle, and its result is not handled here.
        RepositoryHolder.getRepository2().queryUserDetail().subscribe(subscriber = CallbackObserver<QueryUserDetailResp>())
        RepositoryHolder.getRepository2().exchangeList(ExchangeListReq(1, pageSize))
                .subscribe(bindUntilDestroyView(), object : CallbackObserver<ExchangeListResp>() {
                    override fun onNext(t: ExchangeListResp) {
                        super.onNext(t)
                        // The page counter and the list contents are reset only after page 1
                        // arrives, so a failed refresh keeps the old rows.
                        pageNum = 1
                        refreshLayout.finishRefresh(true)
                        adapter.clear()
                        adapter.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        refreshLayout.finishRefresh(false)
                        recyclerView.showError()
                    }
                })
    }

    fun onLoadMore() {
        RepositoryHolder.getRepository2().exchangeList(ExchangeListReq(pageNum + 1, pageSize))
                .subscribe(bindUntilDestroyView(), object : CallbackObserver<ExchangeListResp>() {
                    override fun onNext(t: ExchangeListResp) {
                        super.onNext(t)
                        // After a refresh pageNum is 1, so this request asked for page 2, and
                        // success raises pageNum to 2. On failure pageNum stays 1, and the next
                        // attempt asks for page 2 again.
                        pageNum++
                        adapter.addAll(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // pauseMore stops the load-more footer after a failure instead of retrying
                        // straight away.
                        adapter.pauseMore()
                    }
                })


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
