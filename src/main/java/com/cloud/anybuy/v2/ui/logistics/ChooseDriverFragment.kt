/*
 * A paged list of drivers, loaded through userDriverList and filtered by car type and location.
 * The first load is triggered from onActivityCreated2. setupLoadMore connects the
 * CustomRefreshLayout's pull-to-refresh to onRefresh and its load-more to onLoadMore. pageIndex
 * tracks the last page loaded: a refresh resets it to 1 and replaces the list, while load-more
 * requests pageIndex + 1, appends the results and advances the index only on success.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.UserDriver
import com.cloud.anybuy.v2.repository.api.UserDriverListReq
import com.cloud.anybuy.v2.repository.api.UserDriverListResp
import com.cloud.anybuy.v2.repository.api.userDriverList
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView

/**
 * Driver picker. Set carTypeDm, latitude and longitude before it is shown, because they filter
 * every request. The chosen driver goes to onItemSelectedListener, then the fragment pops itself.
 */
class ChooseDriverFragment : BaseFragmentV2() {

    var carTypeDm: String? = null
    var latitude: String? = null
    var longitude: String? = null
    lateinit var adapter: DriverAdapter
    /**
     * This single value is sent with every request and also given to setupLoadMore.
     */
    private var pageSize = 10
    /**
     * The last page loaded successfully; it is 1 after any successful refresh.
     */
    var pageIndex = 1

    /**
     * When this is null, tapping a driver only closes the picker.
     */
    var onItemSelectedListener:((data: UserDriver)->Unit)?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.logistics_fragment_choose_driver, null, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setTitle("选择司机")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }


        // latitude and longitude are read once here, so later changes do not reach the adapter.
        adapter = DriverAdapter(context!!).apply {
            originLatitude = latitude
            originLongitude = longitude
        }

        adapter.setupLoadMore(requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout), pageSize, ::onRefresh, ::onLoadMore)

        requireView().findViewById<EasyRecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(getContext()))
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).setAdapterWithProgress(adapter)

        adapter.setOnItemClickListener { _, _, position, _ ->
            val driver = adapter.getItem(position)
            onItemSelectedListener?.invoke(driver)
            // The listener runs before popChild, so the caller receives the driver before the
            // picker closes.
            popChild()
        }
    }

    override fun onActivityCreated2(bundle: Bundle?) {
        super.onActivityCreated2(bundle)
        // The initial load goes through the refresh path, so it always asks for page 1.
        onRefresh()
    }

    fun onRefresh() {
        // This always requests page 1, whatever pageIndex holds. For example, after pages 1 to 3
        // are loaded, a refresh sets pageIndex back to 1 and the list shows only the first 10
        // drivers.
        val observable = RepositoryHolder.getRepository2().userDriverList(UserDriverListReq(1, pageSize, carTypeDm, latitude, longitude))
        observable.subscribe(bindUntilDestroyView(), object : CallbackObserver<UserDriverListResp>() {
            override fun onNext(t: UserDriverListResp) {
                super.onNext(t)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                pageIndex = 1
                adapter.clear()
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                // On failure, pageIndex is not reset and the adapter is not cleared; the recycler
                // switches to its error display instead.
                requireView().findViewById<EasyRecyclerView>(R.id.recycler).showError()
            }
        })
    }

    fun onLoadMore() {
        // Worked example: with pageIndex 2, this requests page 3 and sets pageIndex to 3 on
        // success. On error pageIndex stays at 2, so the next attempt asks for page 3 again, and
        // pauseMore is called on the adapter.
        val observable = RepositoryHolder.getRepository2().userDriverList(UserDriverListReq(pageIndex + 1, pageSize, carTypeDm, latitude, longitude))
        observable.subscribe(bindUntilDestroyView(), object : CallbackObserver<UserDriverListResp>() {
            override fun onNext(t: UserDriverListResp) {
                super.onNext(t)
                pageIndex += 1
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                adapter.pauseMore()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
