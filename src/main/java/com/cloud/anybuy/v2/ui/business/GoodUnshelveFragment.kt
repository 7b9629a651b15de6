/*
 * Shows the seller's off-shelf goods in a paged list, where each good can be edited, put back on
 * shelf or deleted. loadData fetches page 1 and replaces the adapter's contents, while loadMore
 * asks for page + 1 and appends. setupLoadMore wires both of them to the refresh layout and the
 * list's end. Shelve and delete each confirm in a dialog first and drop the good from the adapter
 * on success. Every request is bound to the view's lifetime, and the first load waits for
 * onActivityCreated2.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.GoodShelveEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.UserSellerGoodsListReq
import com.cloud.anybuy.v2.repository.api.UserSellerGoodsListResp
import com.cloud.anybuy.v2.repository.api.UserSellerPullOffGoodsReq
import com.cloud.anybuy.v2.repository.api.userSellerDelete
import com.cloud.anybuy.v2.repository.api.userSellerGoodsList
import com.cloud.anybuy.v2.repository.api.userSellerPullOffGoods
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.showToast
import kotlinx.android.synthetic.main.logistics_fragment_choose_driver.*
import org.greenrobot.eventbus.EventBus

/**
 * 下架商品: the seller's off-shelf goods; putting one back on shelf posts GoodShelveEvent, which
 * GoodManagerFragment adds to its list.
 */
class GoodUnshelveFragment : BaseFragmentV2() {

    lateinit var adapter: GoodManagerAdapter
    /**
     * The last page loaded: reset to 1 by a refresh and incremented only by a successful loadMore.
     */
    var page = 1
    /**
     * Sent as the page size of every request and also handed to setupLoadMore.
     */
    private var pageSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the choose-driver layout, whose synthetic views toolBar, refreshLayout and
        // recycler are used below.
        return inflater.inflate(R.layout.logistics_fragment_choose_driver, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "下架商品"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        adapter = GoodManagerAdapter(context!!)
        adapter.setupLoadMore(refreshLayout, pageSize, ::loadData, ::loadMore)
        recycler.setLayoutManager(LinearLayoutManager(context!!))
        recycler.setAdapterWithProgress(adapter)
        // Passes a copy of the good, so edits in the publish screen do not alter the instance held
        // in this list.
        adapter.editListener = { good, position ->
            val fragment = GoodPublishFragment()
            fragment.good = good.copy()
            startFragment(fragment)
        }
        adapter.shelveListener = { good, position ->
            showOptionsDialog(context!!, "" + good.name + "", onPositive = {
                RepositoryHolder.getRepository2().userSellerPullOffGoods(UserSellerPullOffGoodsReq(good.id, Good.STATUS_SHELVE.toString()))
                        .subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>(this) {
                            override fun onNext(t: BaseResp) {
                                super.onNext(t)
                                showToast("${good.name}")
                                adapter.remove(good)
                                // Posts a copy with STATUS_SHELVE, because the removed instance
                                // still carries its off-shelf status.
                                EventBus.getDefault().post(GoodShelveEvent(good.copy(status = Good.STATUS_SHELVE)))
                            }
                        })
            })
        }
        // On success, deletion only removes the good from the adapter; no event is posted.
        adapter.deleteListener = { good, position ->
            showOptionsDialog(context!!, "" + good.name + "", onPositive = {
                RepositoryHolder.getRepository2().userSellerDelete(good.id)
                        .subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>(this) {
                            override fun onNext(t: BaseResp) {
                                super.onNext(t)
                                showToast("${good.name}")
                                adapter.remove(good)
                            }
                        })
            })
        }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        loadData()
    }

    fun loadData() {
        // With no user detail loaded, the id falls back to an empty string and the request still
        // goes out.
        val id = RepositoryHolder.getRepository2().getUserDetail().value?.user?.id ?: ""
        RepositoryHolder.getRepository2().userSellerGoodsList(UserSellerGoodsListReq(id, 1, pageSize, Good.STATUS_UNSHELVE.toString()))
                .subscribe(bindUntilDestroyView(), object : CallbackObserver<UserSellerGoodsListResp>() {
                    override fun onNext(t: UserSellerGoodsListResp) {
                        super.onNext(t)
                        // Clearing first makes a refresh replace the list instead of appending to
                        // it; a null data list leaves it empty.
                        adapter.clear()
                        adapter.addAll(t.data.orEmpty())
                        // Resets page so that the next loadMore asks for page 2.
                        page = 1
                        refreshLayout.finishRefresh(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed refresh shows the list's error view and leaves page unchanged.
                        recycler.showError()
                        refreshLayout.finishRefresh(false)
                    }
                })
    }

    fun loadMore() {
        val id = RepositoryHolder.getRepository2().getUserDetail().value?.user?.id ?: ""
        // Example: after a refresh page is 1, so this asks for page 2, and page becomes 2 only if
        // that call succeeds.
        RepositoryHolder.getRepository2().userSellerGoodsList(UserSellerGoodsListReq(id, page + 1, pageSize, Good.STATUS_UNSHELVE.toString()))
                .subscribe(bindUntilDestroyView(), object : CallbackObserver<UserSellerGoodsListResp>() {
                    override fun onNext(t: UserSellerGoodsListResp) {
                        super.onNext(t)
                        adapter.addAll(t.data.orEmpty())
                        page++
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Pauses the load-more footer without advancing page, so the next attempt
                        // requests the same page again.
                        adapter.pauseMore()
                    }
                })
    }
}
