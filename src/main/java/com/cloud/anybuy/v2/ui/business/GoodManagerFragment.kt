/*
 * Shows the signed-in seller's goods in a paged list, with per-item actions for editing,
 * unshelving and deleting, and a button that opens the unshelved-goods screen. The first page is
 * loaded by onActivityCreated2. Each further page is requested when the adapter's "more" footer
 * comes into view, and the field page records the last page that loaded. Action callbacks are
 * lambdas set on the adapter, and their network calls are bound to the view's lifetime. Sticky
 * EventBus events from other screens update, or insert into, the loaded list while the view
 * exists.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.GoodEditEvent
import com.cloud.anybuy.v2.event.GoodPublishEvent
import com.cloud.anybuy.v2.event.GoodShelveEvent
import com.cloud.anybuy.v2.event.GoodUnShelveEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.UserSellerGoodsListReq
import com.cloud.anybuy.v2.repository.api.UserSellerGoodsListResp
import com.cloud.anybuy.v2.repository.api.UserSellerPullOffGoodsReq
import com.cloud.anybuy.v2.repository.api.userSellerDelete
import com.cloud.anybuy.v2.repository.api.userSellerGoodsList
import com.cloud.anybuy.v2.repository.api.userSellerPullOffGoods
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodManagerFragment : BaseFragmentV2() {

    /**
     * Assigned in onViewCreated before the EventBus registration, so the event handlers always
     * find it initialised.
     */
    lateinit var adapter: GoodManagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.busniess_fragment_goodmanager, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GoodManagerAdapter(context!!)
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(context!!))
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).setAdapterWithProgress(adapter)

        val moreView = ClassicsMoreView(context!!)
        // When the footer becomes visible, the next page is fetched. Clicking the footer does
        // nothing.
        adapter.setMore(moreView, object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                loadMore()
            }

            override fun onMoreClick() {
            }
        })
        // Shown after loadMore's onError calls pauseMore. Tapping it calls resumeMore, which
        // brings back the "more" footer and so retries loadMore.
        adapter.setError(R.layout.view_more_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorClick() {
                adapter.resumeMore()
            }

            override fun onErrorShow() {
            }
        })
        // A copy is handed to the publish screen, so changes made there do not touch the row. The
        // row changes only when a GoodEditEvent arrives.
        adapter.editListener = { good, position ->
            val fragment = GoodPublishFragment()
            fragment.good = good.copy()
            startFragment(fragment)
        }
        // After the user confirms, the good's status is set to STATUS_UNSHELVE, sent as a string.
        // On success, a GoodUnShelveEvent is posted for other screens and the row at the position
        // given to the callback is removed.
        adapter.unshelveListener = { good, position ->
            showOptionsDialog(context!!, "" + good.name + "", onPositive = {
                RepositoryHolder.getRepository2().userSellerPullOffGoods(
                                UserSellerPullOffGoodsReq(good.id, Good.STATUS_UNSHELVE.toString())).subscribe(
                        bindUntilDestroyView(),
                        object : CallbackObserver<BaseResp>(this) {
                            override fun onNext(t: BaseResp) {
                                super.onNext(t)
                                showToast("${good.name}")
                                EventBus.getDefault().post(GoodUnShelveEvent(good))
                                adapter.remove(position)
                            }
                        })
            })
        }
        // Works like unshelving but calls the delete endpoint and posts no event. Only the local
        // row is removed.
        adapter.deleteListener = { good, position ->
            showOptionsDialog(context!!, "" + good.name + "", onPositive = {
                RepositoryHolder.getRepository2().userSellerDelete(
                                good.id).subscribe(
                        bindUntilDestroyView(),
                        object : CallbackObserver<BaseResp>(this) {
                            override fun onNext(t: BaseResp) {
                                super.onNext(t)
                                showToast("${good.name}")
                                adapter.remove(position)
                            }
                        })
            })
        }
        // Opens the list of unshelved goods. Goods shelved again there return via
        // onGoodShelveEvent.
        requireView().findViewById<RelativeLayout>(R.id.cvShelves).setOnClickListener {
            val fragment = GoodUnshelveFragment()
            startFragment(fragment)
        }
        // Registering here, after the adapter exists, lets pending sticky events be delivered
        // straight away. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(this)
    }

    // Loads the first page of goods
    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated, so each created view registers exactly once.
        EventBus.getDefault().unregister(this)
    }

    override fun applySkin() {
    }

    /**
     * Last page loaded successfully: loadData resets it to 1, and loadMore raises it only on
     * success. For example, with page = 1, loadMore asks for page 2. Success sets page to 2, while
     * failure leaves it at 1, so a retry asks for page 2 again.
     */
    var page = 1
    private var pageSize = 20
    /**
     * When set, loadData reports the refresh as succeeded or failed. When null, those calls are
     * skipped.
     */
    var refreshLayout: CustomRefreshLayout? = null
    fun loadData() {
        // Falls back to an empty id when no user detail is available.
        val id = RepositoryHolder.getRepository2().getUserDetail()?.value?.user?.id ?: ""
        RepositoryHolder.getRepository2().userSellerGoodsList(
                        UserSellerGoodsListReq(id, 1, pageSize, "0")).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<UserSellerGoodsListResp>() {
                    override fun onNext(t: UserSellerGoodsListResp) {
                        super.onNext(t)
                        // A successful first page replaces everything shown, so earlier pages and
                        // inserted rows are dropped.
                        adapter.clear()
                        adapter.addAll(t.data)
                        page = 1
                        refreshLayout?.finishRefresh(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A first-page failure switches the whole list to its error view, unlike
                        // loadMore, which only pauses the footer.
                        requireView().findViewById<EasyRecyclerView>(R.id.recycler).showError()
                        refreshLayout?.finishRefresh(false)
                    }
                })
    }

    fun loadMore() {
        val id = RepositoryHolder.getRepository2().getUserDetail()?.value?.user?.id ?: ""
        RepositoryHolder.getRepository2().userSellerGoodsList(
                        UserSellerGoodsListReq(id, page + 1, pageSize, "0")).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<UserSellerGoodsListResp>() {
                    override fun onNext(t: UserSellerGoodsListResp) {
                        super.onNext(t)
                        // Items are appended after the rows already shown, and the page counter
                        // moves forward only here.
                        adapter.addAll(t.data)
                        page++
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Swaps the footer for the error view registered in onViewCreated.
                        adapter.pauseMore()
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGoodEditEvent(event: GoodEditEvent) {
        // Removing the sticky event stops it being delivered again when a later view registers.
        EventBus.getDefault().removeStickyEvent(event)
        val good = event.good
        // Matches by id, so an edited good that is not in the loaded pages is ignored.
        val indexOf = adapter.allData.indexOfFirst {
            it.id == good.id
        }
        if (indexOf != -1) {
            adapter.update(good, indexOf)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGoodPublishEvent(event: GoodPublishEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val good = event.good
        // A newly published good goes to the top of the list.
        adapter.insert(good, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGoodShelveEvent(event: GoodShelveEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val good = event.good
        // A good put back on the shelf is inserted at the top, without checking for an existing
        // row with the same id.
        adapter.insert(good, 0)
    }
}
