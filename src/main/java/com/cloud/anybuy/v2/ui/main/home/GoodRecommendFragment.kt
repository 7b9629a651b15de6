/*
 * Shows recommended goods in a two-column grid with even gaps and opens a detail screen when an
 * item is tapped. The adapter is built in onViewCreated. updateGoods then replaces the grid
 * contents on refresh, or pauses the load-more state otherwise. Because adapter is lateinit,
 * updateGoods must not run before the view has been created.
 */
package com.cloud.anybuy.v2.ui.main.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.ui.goods.GoodDetailFragment
import com.cloud.anybuy.v2.ui.goods.GoodSearchAdapter
import com.jallalor.arch.common.extensions.hideScrollIndicators
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jallalor.easyrecyclerview.decoration.DividerGridDecoration
import kotlinx.android.synthetic.main.home_fragment_good_recommend.*

class GoodRecommendFragment : BaseFragmentV2() {

    // Recreated on each onViewCreated; reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: GoodSearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.home_fragment_good_recommend, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = GoodSearchAdapter(context!!)

        recycler.recyclerView.hideScrollIndicators()

        recycler.setLayoutManager(GridLayoutManager(context, 2))

        // The same x10 pixel gap is passed as both size arguments, and the divider is painted in
        // the white background color.
        val gap = context!!.resources.getDimensionPixelSize(R.dimen.x10)
        val decoration = DividerGridDecoration(
                context!!.resources.getColor(R.color.bg_white), gap, gap
        )
        recycler.addItemDecoration(decoration)

        recycler.setAdapterWithProgress(adapter)
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(view: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, myPosition: Int, id: Long) {
                // myPosition is used directly as the item index; the chosen Good is set on a new
                // GoodDetailFragment before it starts.
                val good = adapter.getItem(myPosition)
                startFragment(GoodDetailFragment().apply { this.good = good })
            }
        })
    }

    fun updateGoods(refresh: Boolean, list: List<Good>?) {
        // On refresh the old items are cleared first, so a null list leaves the grid empty, and
        // refresh=true with 4 goods shows exactly those 4.
        if (refresh) {
            adapter.clear()
            if (list != null) {
                adapter.addAll(list)
            }
        } else {
            // When refresh is false the list is ignored entirely and only the load-more state is
            // paused, so nothing is appended here.
            adapter.pauseMore()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
