/*
 * Shows a pageable list of riders for the caller to pick one. Rows come from the repository's
 * userRiderList request, filtered by carTypeDm and the latitude and longitude fields. The first
 * page loads once the activity is created, and pull-to-refresh and load-more then call onRefresh
 * and onLoadMore. Tapping a row passes that rider to onRiderSelected and pops the fragment. The
 * caller must set the filter fields before the view is created, because the adapter copies the
 * coordinates in onViewCreated.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.UserRider
import com.cloud.anybuy.v2.repository.api.UserRiderListReq
import com.cloud.anybuy.v2.repository.api.UserRiderListResp
import com.cloud.anybuy.v2.repository.api.userRiderList
import com.cloud.anybuy.v2.util.setupLoadMore
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.logistics_fragment_choose_driver.*

class ChooseRiderFragment : BaseFragmentV2() {
    // Last page loaded successfully; it only advances when a load-more succeeds, so a failed
    // load-more asks for the same page again.
    var page = 1
    private var pageSize = 10

    // The coordinates are sent with every request and copied once into the adapter, so later
    // changes do not reach rows already set up.
    var latitude: String? = null
    var longitude: String? = null
    var carTypeDm: String? = null

    // Invoked with the tapped rider just before the fragment pops itself; if it is null, the tap
    // only closes the list.
    var onRiderSelected: ((UserRider) -> Unit)? = null

    lateinit var adapter: RiderAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_choose_driver, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "选择骑手"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Requires the fragment to be attached, otherwise context!! throws.
        adapter = RiderAdapter(context!!)
        adapter.originLatitude = latitude
        adapter.originLongitude = longitude

        adapter.setupLoadMore(refreshLayout, pageSize, ::onRefresh, ::onLoadMore)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.setAdapterWithProgress(adapter)

        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView?, holder: RecyclerView.ViewHolder?, position: Int, id: Long) {
                val rider = adapter.getItem(position)
                onRiderSelected?.invoke(rider)
                popChild()
            }
        })
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // The first load happens here rather than in onCreateView, because onRefresh touches
        // refreshLayout, recycler and adapter, which exist only once the view is set up.
        onRefresh()
    }

    fun onRefresh() {
        // Always asks for page 1, whatever the value of page.
        RepositoryHolder.getRepository2().userRiderList(UserRiderListReq(1, pageSize, carTypeDm,latitude,longitude)).subscribe(bindUntilDestroyView(), object : CallbackObserver<UserRiderListResp>() {
            override fun onNext(t: UserRiderListResp) {
                super.onNext(t)
                refreshLayout.finishRefresh(true)
                // Resetting page here means the next load-more asks for page 2, even if earlier
                // pages had gone further.
                page = 1
                // Clearing first makes a refresh replace the list instead of appending duplicates.
                adapter.clear()
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                refreshLayout.finishRefresh(false)
                recycler.showError()
            }
        })
    }

    fun onLoadMore() {
        // Asks for page + 1 without changing page yet; for example, with page 3 loaded it requests
        // 4, and page becomes 4 only in onNext.
        RepositoryHolder.getRepository2().userRiderList(UserRiderListReq(page + 1, pageSize, carTypeDm,latitude,longitude)).subscribe(bindUntilDestroyView(), object : CallbackObserver<UserRiderListResp>() {
            override fun onNext(t: UserRiderListResp) {
                super.onNext(t)
                page += 1
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure page stays as it was, and the adapter's load-more is paused.
                adapter.pauseMore()
            }
        })
    }


}
