/*
 * Shows and edits a goods item's list of Price specifications and returns it through callback on
 * save. Existing entries come from prices when the view is created. The add menu opens
 * GoodFormatAddFragment for the current goodsType, then merges its results into the adapter
 * without duplicates and in sorted order. Both prices and goodsType must be assigned by the caller
 * before use.
 */
package com.cloud.anybuy.v2.ui.business

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.api.getGoodFormatStr
import com.jallalor.arch.common.extensions.showToast
import kotlinx.android.synthetic.main.good_fragment_format.*

class GoodFormatFragment:BaseFragmentV2(){
    lateinit var priceEntityAdapter:PriceEntityAdapter
    var callback:((MutableList<Price>)->Unit)?=null
    // Read once in onViewCreated, so it must be set before the view is created for existing
    // entries to appear.
    var prices:MutableList<Price>?=null//编辑传入需要编辑的数据
    // Checked when the menu is clicked; while it is null, adding is refused with a toast.
    var goodsType:GoodsType?=null//当前规格所属分类
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.good_fragment_format,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }

        })
        toolBar.inflateMenu(R.menu.menu_add)
        toolBar.setTitle("商品规格")
        toolBar.menu.findItem(R.id.menu_add)?.setOnMenuItemClickListener(MenuClickListener())
        priceEntityAdapter= PriceEntityAdapter(context!!)
        priceEntityAdapter.addAll(prices.orEmpty())
        recyclerFormat.setLayoutManager(LinearLayoutManager(context))
        recyclerFormat.setAdapter(priceEntityAdapter)
        btSave.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Hands the adapter's current list, including any merged additions, to the caller
                // and closes this screen.
                callback?.invoke(priceEntityAdapter.allData)
                popChild()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*添加规格*/
    inner class MenuClickListener:MenuItem.OnMenuItemClickListener{
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            goodsType?.let {type->
                var addFragment=GoodFormatAddFragment()
                addFragment.typeId=type.id
                // New prices are appended after the existing ones. Filtering through a HashSet
                // keyed by getGoodFormatStr()?.ids then keeps only the first Price per key, so an
                // existing entry wins over a new one with equal ids, and all entries with null ids
                // collapse to one. The survivors are sorted by ids and replace the adapter's
                // contents.
                addFragment.callback={
                    val list=this@GoodFormatFragment.priceEntityAdapter.allData
                    list.addAll(it)
                    /*合并添加规格后需要去重*/
                    val hashSet=HashSet<Any?>()
                    val desList=list.filter {price->
                        hashSet.add(price.getGoodFormatStr()?.ids)
                    }.sortedWith(PriceIdComparator())
                    this@GoodFormatFragment.priceEntityAdapter.clear()
                    this@GoodFormatFragment.priceEntityAdapter.addAll(desList)
                }
                startFragment(addFragment)
            }?:run {
                showToast("请先选择分类")
            }
            // Returns true in both branches, so the click is always reported as handled.
            return true
        }

        private inner class PriceIdComparator:Comparator<Price>{
            override fun compare(first: Price?, second: Price?): Int {
                // compareValues places null ids, or a null Price, before any non-null ids and
                // otherwise uses the ids' natural order.
                return compareValues(first?.getGoodFormatStr()?.ids,second?.getGoodFormatStr()?.ids)

            }

        }
    }



}
