/*
 * Lets a buyer write an evaluation for each good in an order, upload any chosen local photos, and
 * save every evaluation in one action. The order handed to setOrder is turned into save requests
 * that fill the adapter when the view is created. On publish, the requests are validated first.
 * For each request, every detail entry that is an existing local file is uploaded and replaced in
 * place by the returned path. The request then gets the updated list and is saved. All saves are
 * zipped, so the success toast and popChild come only after every save has emitted.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.isFileExists
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.FileUploadResp
import com.cloud.anybuy.v2.repository.api.GoodsCommentSaveReq
import com.cloud.anybuy.v2.repository.api.GoodsCommentSaveResp
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.findError
import com.cloud.anybuy.v2.repository.api.fileUpload
import com.cloud.anybuy.v2.repository.api.getDetailList
import com.cloud.anybuy.v2.repository.api.getPath
import com.cloud.anybuy.v2.repository.api.goodsCommentSave
import com.cloud.anybuy.v2.repository.api.setDetailList
import com.cloud.anybuy.v2.repository.api.toRequest
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import java.io.File

class BuyerEvaluateFragment : BaseFragmentV2(), ActivityProvider {
    /**
     * Read only in onViewCreated, so setOrder must be called before the view is created; calling
     * it later does not refill the list.
     */
    private var order: Order? = null
    fun setOrder(order: Order?) {
        this.order = order
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buyer_fragment_order_evaluate, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setTitle("发表评价")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).inflateMenu(R.menu.menu_publish)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).menu?.findItem(R.id.menu_publish)?.setOnMenuItemClickListener {
            publishEvaluations()
            true
        }
        // The adapter gets this fragment as its ActivityProvider, which is why picker results are
        // forwarded in onActivityResult.
        evaluateAdapter = BuyerEvaluateGoodAdapter(requireContext(), this)
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).addItemDecoration(
            DividerDecoration(
                resources.getColor(R.color.bg_gray),
                resources.getDimensionPixelSize(R.dimen.y20)
            )
        )
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).adapter = evaluateAdapter
        // With a null order the list stays empty, and publishing only shows the "nothing to
        // evaluate" toast.
        order?.let { evaluateAdapter.addAll(it.toRequest()) }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Assigned in onViewCreated. Publishing before then throws
     * UninitializedPropertyAccessException, which the catch below turns into the failure toast.
     */
    lateinit var evaluateAdapter: BuyerEvaluateGoodAdapter
    fun publishEvaluations() {
        try {
            val requests = evaluateAdapter.allData
            if (requests.isNotEmpty()) {
                // A non-null result is a message shown to the user, and nothing is uploaded or
                // saved.
                val error = requests.findError()
                if (error != null) showToast(error) else {
                    val observables = mutableListOf<Observable<*>>()
                    for (request in requests) {
                        val uploads = mutableListOf<Observable<FileUploadResp>>()
                        // This same mutable list is written by each UploadResultMapper and later
                        // set on the request, so uploads and the save share it.
                        val detailList = request.getDetailList()
                        // Only entries that exist as files are uploaded. For example, with
                        // ["/sdcard/a.jpg", "p"] where only the first exists, one upload runs for
                        // index 0 and "p" is kept unchanged.
                        detailList.forEachIndexed { index: Int, s: String ->
                            if (s.isFileExists()) {
                                val fileUpload: Observable<FileUploadResp> =
                                    RepositoryHolder.getRepository2().fileUpload(
                                        File(s)
                                    ).map(UploadResultMapper(index, detailList, uploads))
                                uploads.add(fileUpload)
                            }
                        }
                        // Zipping an empty source list would complete without emitting, so the
                        // save would never run. Requests with no files to upload are therefore
                        // saved directly.
                        val observable: Observable<GoodsCommentSaveResp> = when {
                            // The zip waits for all uploads of this request, so every path in
                            // detailList has been replaced before the list is set and the save
                            // starts.
                            uploads.isNotEmpty() -> Observable.zip(uploads) { DetailListSetter(request, detailList).apply(it) }.flatMap  { SaveAfterUploadMapper(request).apply(it) }
                            else -> RepositoryHolder.getRepository2().goodsCommentSave(
                                request
                            )
                        }
                        observables.add(observable)
                    }
                    // The save results are ignored; the zip emits true once, after each save has
                    // emitted.
                    val zip = Observable.zip(observables) { AlwaysTrueZipper.apply(it) }
                    zip.subscribe(
                        bindUntilDestroyView(),
                        object : CallbackObserver<Boolean>(this) {
                            override fun onNext(t: Boolean) {
                                super.onNext(t)
                                showToast("发表评论成功")
                                popChild()
                            }
                        })
                }
            } else showToast("您没有要评论的商品")


        } catch (e: Exception) {
            e.printStackTrace()
            showToast("发布评论失败")
        }
    }

    class UploadResultMapper(
        private val index: Int,
        private val detailList: MutableList<String>,
        private val uploads: List<Observable<*>>
    ) :
        Function<FileUploadResp, FileUploadResp> {
        override fun apply(t: FileUploadResp): FileUploadResp {
            // A failed upload throws through Exceptions.propagate, so the error ends this
            // request's chain and the outer zip, and no save result is emitted.
            if (t.isSuccess()) detailList[index] = t.getPath()
            else Exceptions.propagate(IllegalStateException("上传评论照片失败"))
            return t
        }
    }

    class DetailListSetter(
        private val request: GoodsCommentSaveReq,
        private val detailList: MutableList<String>
    ) : Function<Array<Any>, Unit> {
        /**
         * The zipped upload results are not read; the paths were already written into detailList
         * by each mapper.
         */
        override fun apply(uploads: Array<Any>) {
            request.setDetailList(detailList)
        }
    }

    object AlwaysTrueZipper : Function<Array<Any>, Boolean> {
        override fun apply(t: Array<Any>): Boolean {
            return true
        }
    }

    class SaveAfterUploadMapper(private val request: GoodsCommentSaveReq) :
        Function<Unit, Observable<GoodsCommentSaveResp>> {
        /**
         * Runs only after DetailListSetter, so the saved request carries the uploaded paths.
         */
        override fun apply(it: Unit): Observable<GoodsCommentSaveResp> {
            // 图片上传完成后再保存评论
            return RepositoryHolder.getRepository2().goodsCommentSave(request)
        }
    }

}
