/*
 * Wires an easyrecyclerview adapter's paging footer to a SmartRefreshLayout. Showing the more view
 * calls onLoadMore, clicking the error view resumes loading, and the refresh layout's own
 * load-more is turned off so paging goes through the adapter.
 */
package com.cloud.anybuy.v2.util

import com.cloud.anybuy.R
import com.cloud.anybuy.v2.ui.widget.ClassicsMoreView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

fun <T> RecyclerArrayAdapter<T>.setupLoadMore(refreshLayout: SmartRefreshLayout,
                                              pageSize: Int,
                                              onRefresh: (() -> Unit)?,
                                              onLoadMore: (() -> Unit)?) {
    setMore(ClassicsMoreView(context),
        object : RecyclerArrayAdapter.OnMoreListener {
            override fun onMoreShow() {
                onLoadMore?.invoke()
            }

            override fun onMoreClick() {
            }
        })

    setError(R.layout.view_more_error,
        object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorClick() {
                resumeMore()
            }

            override fun onErrorShow() {
            }
        })

    getPager().setPageSize(pageSize)
    // Disabled so the layout's pull-up loading does not run alongside the adapter footer.
    refreshLayout.setEnableLoadMore(false)

    // A null onRefresh leaves the refresh listener untouched.
    if (onRefresh != null) {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onRefresh()
            }
        })
    }
}
