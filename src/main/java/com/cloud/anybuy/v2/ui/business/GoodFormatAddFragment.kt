/*
 * Lets the user pick values for each specification type of a goods category, enter one price,
 * stock, discount price and postage, and expand the picks into one Price per combination. typeId
 * must be set before the base class calls onActivityCreated2, which loads the types and their
 * children into GoodFormatAdapter. On save, submit validates the inputs and groups the checked
 * children by parentId. It then builds their cartesian product with buildCombinations, passes the
 * resulting list to callback and pops this fragment.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.isDecimal
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.GoodFormatChild
import com.cloud.anybuy.v2.repository.api.GoodFormatListReq
import com.cloud.anybuy.v2.repository.api.GoodFormatListResp
import com.cloud.anybuy.v2.repository.api.GoodFormatType
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.api.goodsFormatList
import com.cloud.anybuy.v2.repository.api.toGoodFormatStr
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.restrictDecimalRange
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.toJson
import kotlinx.android.synthetic.main.good_fragment_format_add.*

class GoodFormatAddFragment:BaseFragmentV2(){
    // Category id sent in GoodFormatListReq; it is read only when onActivityCreated2 loads the
    // formats, so it must be assigned before the fragment is started.
    var typeId:String=""
    lateinit var priceEntityListAdapter:GoodFormatAdapter
    // Receives the generated Price list from submit just before popChild; when it is null the
    // results are discarded.
    var callback:((MutableList<Price>)->Unit)?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.good_fragment_format_add,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        toolBar.setTitle("添加商品规格")
        priceEntityListAdapter= GoodFormatAdapter(context!!)
        val mGridLayoutManager= GridLayoutManager(context,3)
        // Type rows (view type 0) take all 3 spans, so each starts its own line, while every other
        // item takes 1 span, giving three choices per row.
        mGridLayoutManager.spanSizeLookup=object :GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if(priceEntityListAdapter.getViewType(position)==0){
                    3
                }else{
                    1
                }
            }

        }
        recyclerFormat.layoutManager=mGridLayoutManager
        recyclerFormat.setAdapterWithProgress(priceEntityListAdapter)
        btSave.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                submit()
            }

        })
        // Stock allows 0 decimal places, matching the integer parse in submit; postage is the only
        // field whose lower bound is zero.
        etPrice.restrictDecimalRange(0.01,1000000.00,2)
        etCount.restrictDecimalRange(1.0,1000000.00,0)
        etDiscount.restrictDecimalRange(0.01,1000000.00,2)
        etPostage.restrictDecimalRange(0.00,1000000.00,2)
    }

    //基类回调，加载规格列表
    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        loadGoodFormats(typeId)
    }
    @SuppressLint("CheckResult")
    fun loadGoodFormats(typeId:String){
        RepositoryHolder.getRepository2().goodsFormatList(GoodFormatListReq(typeId))
                .subscribe(bindUntilDestroyView(),object :CallbackObserver<GoodFormatListResp>(){
                    override fun onNext(t: GoodFormatListResp) {
                        super.onNext(t)
                        // The whole response data replaces the adapter's formats; on failure the
                        // recycler switches to its error view instead.
                        priceEntityListAdapter.setFormats(t.data)
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        recyclerFormat.showError()
                    }
                })
    }

    // Shows a toast and returns false at the first failing check, in this order: price, stock
    // (must parse as Int and be above 0), discount, postage, then at least one checked child for
    // every type. Returns true only after callback and popChild have run.
    fun submit():Boolean{
        val price=etPrice.getTrimmedText()
        if(!price.isDecimal()){
            showToast("请输入价格")
            return false
        }
        val count=etCount.getTrimmedText().toIntOrNull()
        if(count==null){
            showToast("请输入库存")
            return false
        }
        if(count<=0){
            showToast("库存数量必须大于0")
            return false
        }
        val discount=etDiscount.getTrimmedText()
        if(!discount.isDecimal()){
            showToast("请输入优惠价")
            return false
        }
        val postage=etPostage.getTrimmedText()
        if(!postage.isDecimal()){
            showToast("请输入邮费")
            return false
        }
        // Type header rows are picked out of the mixed adapter list; each one becomes one layer of
        // the combination.
        var goodTypes=priceEntityListAdapter.allData.filter { it is GoodFormatType }.map {
            it as GoodFormatType
        }
        var map=HashMap<GoodFormatType,ArrayList<GoodFormatChild>>()
        var checkedList=priceEntityListAdapter.checkedData
        goodTypes.forEach { type ->
            var child=checkedList.filter { it is GoodFormatChild&&it.parentId==type.id }.map {
                it as GoodFormatChild
            }.toCollection(ArrayList())
            if(child.size==0){
                showToast("请选择${type.name}")
                return false
            }
            // Children already grouped are removed from checkedList, so later filters scan fewer
            // items.
            checkedList.removeAll(child)
            map.put(type,child)
        }
        //二维数组嵌套
        var list=arrayListOf<ArrayList<GoodFormatChild>>(*map.values.toTypedArray())
        var data=arrayListOf<ArrayList<GoodFormatChild>>()
        // maxLayer is the last index; with no types it is -1, buildCombinations returns at once,
        // and the callback gets an empty list.
        buildCombinations(0,list.size-1,list,arrayListOf(),data)
        /*数据排列成数据集*/
        var result=ArrayList<Price>()
        // Every combination gets the same price, stock, discount and postage; only formatStr, the
        // JSON of toGoodFormatStr, differs between them.
        data.forEach { items->
            var goodStr=items.toGoodFormatStr()
            var priceItem=Price().also {
                it.formatStr=goodStr.toJson().toString()
                it.count=count
                it.price=price
                it.discountPrice=discount
                it.postage=postage
            }
            result.add(priceItem)
        }
        callback?.invoke(result)
        popChild()
        return true
    }

    // Builds a depth-first cartesian product. Each call copies lastData, appends one child of the
    // current layer, and recurses until the last layer, where the copy is stored. Example: [[red,
    // blue], [S, M, L]] yields red-S, red-M, red-L, blue-S, blue-M, blue-L, six lists. Copying on
    // each branch keeps sibling paths from sharing one list.
    fun buildCombinations(layer:Int,
                          maxLayer:Int,
                          allData:ArrayList<ArrayList<GoodFormatChild>>,
                          lastData:ArrayList<GoodFormatChild>,
                          data:ArrayList<ArrayList<GoodFormatChild>>){
        // Stops on an empty allData; an empty inner list adds no combinations at all.
        var cur=allData.getOrNull(layer)?:return
        cur.indices.forEach { index->
            var other=arrayListOf(*lastData.toTypedArray())
            other.add(cur[index])
            if(layer<maxLayer){
                buildCombinations(layer+1,maxLayer,allData,other,data)
            }else{
                data.add(other)
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
