/*
 * Screen for publishing a new good or editing an existing one: when `good` is null it publishes,
 * otherwise it pre-fills the form from `good` and saves changes. Three cover pictures, a category
 * kept as a view tag on `etType`, a service string, a `prices` list edited in a child fragment and
 * a list of detail pictures are gathered. On submit, `validateForm` checks the fields in order,
 * builds the request and one upload observable per local file. `submitPublish` or `submitEdit`
 * then waits for all uploads, fills in the uploaded paths and sends the request.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.runOnMainThread
import com.jallalor.arch.common.extensions.showToast
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.event.GoodEditEvent
import com.cloud.anybuy.v2.event.GoodPublishEvent
import com.cloud.anybuy.v2.event.itemStringToList
import com.cloud.anybuy.v2.event.toItemString
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.GoodDetailRequest
import com.cloud.anybuy.v2.repository.api.GoodsType
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.api.UserSellerPublishReq
import com.cloud.anybuy.v2.repository.api.UserSellerPublishResp
import com.cloud.anybuy.v2.repository.api.fileUpload
import com.cloud.anybuy.v2.repository.api.getPath
import com.cloud.anybuy.v2.repository.api.userSellerPublish
import com.cloud.anybuy.v2.repository.api.userSellerUpdate
import com.cloud.anybuy.v2.ui.widget.GoodTypePickerView
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.ui.widget.showServiceDialog
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.stripResourceUrl
import com.cloud.anybuy.v2.util.subscribe
import com.cloud.anybuy.v2.util.toResourceUrl
import com.jallalor.arch.common.extensions.throttleFirst2
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.isFileExists
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.ui.widget.RoundImageView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.lzy.imagepicker.helper.ImagePickCallback
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import com.lzy.imagepicker.bean.ImageItem
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import kotlinx.android.synthetic.main.business_fragment_good_publish.*
import org.greenrobot.eventbus.EventBus
import java.io.File

class GoodPublishFragment : BaseFragmentV2(), ActivityProvider {

    /**
     * Assigned only in setupDetailList, which onViewCreated runs in both modes; validateForm and
     * the picker callbacks read it, so they must not run before the view is created.
     */
    lateinit var adapter: GoodPublishDetailAdapter
    /**
     * Must be set before onViewCreated runs, because that is where the mode, title, button action
     * and pre-filled values are chosen.
     */
    var good: Good? = null // 编辑模式使用

    /**
     * Null and empty both mean no spec groups: updatePriceSummary clears the field, and
     * validateForm rejects the form.
     */
    var prices: List<Price>? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.business_fragment_good_publish, null, false)

    /**
     * The two modes differ only in toolbar title, button label, which submit method runs and
     * whether fields are pre-filled; the category, service and format handlers are shared.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        ivPic0.setOnClickListener {
            PickerLauncher.pickImageInto(this, ivPic0, R.drawable.shape_corner_dot)
        }
        ivPic1.setOnClickListener {
            PickerLauncher.pickImageInto(this, ivPic1, R.drawable.shape_corner_dot)
        }
        ivPic2.setOnClickListener {
            PickerLauncher.pickImageInto(this, ivPic2, R.drawable.shape_corner_dot)
        }

        // category
        etType.setOnClickListener {
            // The chosen category is stored as a tag keyed by etType.id; validateForm and the
            // format picker read it from there rather than from the text.
            GoodTypePickerView.showInSheet(context!!) {
                val originType = etType.getTag(etType.id) as? GoodsType
                // 改变商品分类
                if (originType != null && originType.type != it.type) {
                    // Prices are tied to a category, so switching to a different type only happens
                    // after confirmation and then drops the prices; choosing the same type or a
                    // first type applies directly.
                    showOptionsDialog(context!!,
                            "更改分类将会重置已添加的规格信息,是否继续更改?", onPositive = {
                        prices = null
                        updatePriceSummary(prices)

                        etType.setText(it.type)
                        etType.setTag(etType.id, it)
                    })
                } else {
                    etType.setText(it.type)
                    etType.setTag(etType.id, it)
                }
            }
        }

        // service
        etService.setOnClickListener {
            // The current text is turned back into a list so the dialog opens with the existing
            // choices selected.
            val preSelected = etService.getTrimmedText().itemStringToList()
            showServiceDialog(context!!, preSelected) {
                etService.setText(it.toItemString())
            }
        }

        if (good == null) { // 发布模式
            toolBar.setTitle("发布商品")
            btSubmit.setText("发布")
            btSubmit.setOnClickListener {
                // Both modes use the key "modifyGood", so repeated taps within the throttle window
                // start only one submit.
                throttleFirst2("modifyGood", block = {
                    submitPublish()
                })
            }
            // A new good starts with no detail pictures, only the add tile.
            setupDetailList(arrayListOf())

        } else { // 编辑模式
            toolBar.setTitle("编辑商品")
            btSubmit.setText("保存")
            btSubmit.setOnClickListener {
                throttleFirst2("modifyGood", block = {
                    submitEdit()
                })
            }

            // 初始化界面数据
            good?.let {
                // The good's stored picture values go through toResourceUrl before display;
                // submitEdit passes the picture values through stripResourceUrl before sending.
                PickerLauncher.showImage(ivPic0, ImageItem().apply {
                    path = toResourceUrl(it.picture0)
                }, R.drawable.shape_corner_dot)
                PickerLauncher.showImage(ivPic1, ImageItem().apply {
                    path = toResourceUrl(it.picture1)
                }, R.drawable.shape_corner_dot)
                PickerLauncher.showImage(ivPic2, ImageItem().apply {
                    path = toResourceUrl(it.picture2)
                }, R.drawable.shape_corner_dot)

                // Rebuilt from the good's category fields, with the remaining fields blank or
                // zero, so the category check and the format picker have a tag to read in edit
                // mode.
                val type = GoodsType(it.goodsTypeChildren, it.goodsTypeParent,
                        it.goodsTypeChildrenName.orEmpty(), "", 0, "", "", "")

                etType.setTag(etType.id, type)
                etType.setText(it.goodsTypeChildrenName)
                etName.setText(it.name)
                etTitle.setText(it.title)
                etService.setText(it.service)
                this@GoodPublishFragment.prices = it.priceList

                // 商品详情
                val details = it.details?.split(",") ?: arrayListOf()
                setupDetailList(details)
            }
        }

        // format
        etFormat.setOnClickListener {
            val type = etType.getTag(etType.id) as? GoodsType
            if (type == null) {
                showToast("请选择类别")
            } else {
                // The child gets a mutable copy of the prices, so its edits reach this fragment
                // only through the callback, which replaces the list and refreshes the summary.
                val formatFragment = GoodFormatFragment().apply {
                    this.goodsType = type // 已选择的类别
                    this.prices = this@GoodPublishFragment.prices?.toMutableList() // 已选择的规格
                    this.callback = {
                        this@GoodPublishFragment.prices = it
                        updatePriceSummary(this@GoodPublishFragment.prices)
                    }
                }
                startFragment(formatFragment)
            }
        }
        // Runs in both modes so the field matches `prices`; in edit mode it shows the good's
        // existing spec count.
        updatePriceSummary(prices)
    }

    /**
     * Example: three Price entries give "已添加3组规格"; null or an empty list clears the text.
     */
    fun updatePriceSummary(prices: List<Price>?) {
        if (prices?.isNotEmpty() == true)
            etFormat.setText("已添加" + prices.size + "组规格")
        else
            etFormat.setText("")
    }

    /**
     * Builds a fresh adapter each call, with one fixed header tile used to add pictures, followed
     * by one row per detail picture path.
     */
    fun setupDetailList(goodDetails: List<String>) {
        adapter = GoodPublishDetailAdapter(context!!)

        val view = RoundImageView(context!!).apply {
            setImageResource(R.drawable.shape_corner_dot)
            layoutParams = ViewGroup.LayoutParams(this@GoodPublishFragment.context!!.resources.getDimensionPixelSize(R.dimen.x200),
                    this@GoodPublishFragment.context!!.resources.getDimensionPixelSize(R.dimen.y170))
            val padding = this@GoodPublishFragment.resources.getDimensionPixelSize(R.dimen.y20)
            setPadding(0, padding, 0, padding)
        }
        // The same tile view is returned every time, so it stays the one header ahead of the
        // details; validateForm relies on this when it refreshes row index + 1.
        adapter.addHeader(object : RecyclerArrayAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View = view
            override fun onBindView(headerView: View?) {}
        })

        // 初始化
        adapter.addAll(goodDetails)

        with(recyclerDetails) {
            setLayoutManager(LinearLayoutManager(this@GoodPublishFragment.context!!))
            setAdapter(this@GoodPublishFragment.adapter)
            // Nested scrolling is turned off on the inner RecyclerView.
            recyclerView.isNestedScrollingEnabled = false
        }

        // Registers a one-off listener before opening the picker; only the first selected image is
        // appended, and further selections are ignored.
        view.setOnClickListener {
            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesSelected(items: ArrayList<ImageItem>?) {
                    items?.getOrNull(0)?.let {
                        adapter.add(it.path)
                    }
                }

                override fun onImagesChanged(items: ArrayList<ImageItem>?) {}
            })
            PickerLauncher.open(this)
        }

        // Tapping a detail row previews that picture. If the preview reports a changed image, the
        // row is replaced; if it reports no image, the row is removed and the list is laid out
        // again.
        adapter.listener = { data, position ->
            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesChanged(items: ArrayList<ImageItem>?) {
                    items?.getOrNull(0)?.let {
                        adapter.update(it.path, position)
                    } ?: let {// 删除条目
                        adapter.remove(position)
                        recyclerDetails.recyclerView.requestLayout()
                    }
                }

                override fun onImagesSelected(items: ArrayList<ImageItem>?) {}
            })
            PickerLauncher.previewImages(this, arrayListOf(ImageItem().apply {
                // ensureResourceUrl is applied to the row value before preview.
                path = data.ensureResourceUrl()
            }), 0)
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, with a toast and without calling
     * `success`. Only a fully valid form yields the upload list, the detail requests and the
     * request object.
     */
    fun validateForm(success: (List<Observable<*>>, List<GoodDetailRequest>, UserSellerPublishReq) -> Unit) {
        // Each picture path is read from the R.id.picpath tag; a missing tag means the slot was
        // never filled.
        val pic0 = ivPic0.getTag(R.id.picpath) as? String
        if (pic0 == null) {
            showToast("请选择照片1")
            return
        }
        val pic1 = ivPic1.getTag(R.id.picpath) as? String
        if (pic1 == null) {
            showToast("请选择照片2")
            return
        }
        val pic2 = ivPic2.getTag(R.id.picpath) as? String
        if (pic2 == null) {
            showToast("请选择照片3")
            return
        }
        val type = etType.getTag(etType.id) as? GoodsType
        if (type == null) {
            showToast("请选择类别")
            return
        }
        val name = etName.getTrimmedText()
        if (name.isNullOrEmpty()) {
            showToast("请输入商品名称")
            return
        }
        val title = etTitle.getTrimmedText()
        if (title.isNullOrEmpty()) {
            showToast("请输入商品标题")
            return
        }
        val prices = this.prices ?: arrayListOf()
        if (prices.isEmpty()) {
            showToast("请选择商品规格")
            return
        }
        val service = etService.getTrimmedText()
        if (service.isNullOrEmpty()) {
            showToast("请选择服务")
            return
        }
        val details = adapter.allData
        if (details.isEmpty()) {
            showToast("请上传商品详情")
            return
        }

        // 构建请求体
        val detailPaths = details.map {
            GoodDetailRequest(it)
        }
        // Details start as the joined raw values; both submit paths overwrite them from
        // detailPaths once uploads have finished.
        val request = UserSellerPublishReq(null, name, type.parentId, type.id, title,
                pic0, pic1, pic2, service, prices, details.joinToString(","))

        // 上传图片
        val uploads = ArrayList<Observable<*>>()
        // Only paths that exist as local files are uploaded; other values go into the request as
        // they are.
        if (pic0.isFileExists()) {
            // On success, both the request and the view tag get the server path, so a later submit
            // reads the uploaded path rather than the local file. Exceptions.propagate throws, so
            // a failed upload errors this observable and the whole zip.
            uploads.add(RepositoryHolder.getRepository2().fileUpload(File(pic0)).map {
                if (it.isSuccess()) {
                    request.picture0 = it.getPath()
                    ivPic0.setTag(R.id.picpath, it.getPath())
                } else {
                    Exceptions.propagate(IllegalStateException("上传照片1失败"))
                }
                it
            })
        }
        if (pic1.isFileExists()) {
            uploads.add(RepositoryHolder.getRepository2().fileUpload(File(pic1)).map {
                if (it.isSuccess()) {
                    request.picture1 = it.getPath()
                    ivPic1.setTag(R.id.picpath, it.getPath())
                } else {
                    Exceptions.propagate(IllegalStateException("上传照片2失败"))
                }
                it
            })
        }
        if (pic2.isFileExists()) {
            uploads.add(RepositoryHolder.getRepository2().fileUpload(File(pic2)).map {
                if (it.isSuccess()) {
                    request.picture2 = it.getPath()
                    ivPic2.setTag(R.id.picpath, it.getPath())
                } else {
                    Exceptions.propagate(IllegalStateException("上传照片3失败"))
                }
                it
            })
        }

        // Each detail entry is a separate object whose picPath is overwritten after upload, so the
        // submit methods later read the uploaded paths from the same objects.
        detailPaths.forEachIndexed { index, detailRequest ->
            val file = detailRequest.picPath
            // A null path or a path that is not a local file is kept as it is, and no upload is
            // added.
            if (file != null && file.isFileExists()) {
                val upload = RepositoryHolder.getRepository2().fileUpload(File(file)).map {
                    if (it.isSuccess()) {
                        detailRequest.picPath = it.getPath()
                        // 通知刷新
                        runOnMainThread {
                            // the add-picture tile is the list's one header, before the details
                            adapter.notifyItemChanged(index + 1)
                        }
                    } else {
                        // The message is one-based: the first detail picture reports "上传商品详情1失败".
                        Exceptions.propagate(IllegalStateException("上传商品详情${index + 1}失败"))
                    }
                    it
                }
                uploads.add(upload)
            }
        }

        // `uploads` can be empty, for example when editing without new pictures; both submit paths
        // check for that.
        success(uploads, detailPaths, request)
    }

    /**
     * Observable.zip over the uploads emits only after every upload has emitted, so the details
     * join in flatMap sees the uploaded paths. Any failed upload stops the chain before
     * userSellerPublish is called.
     */
    fun submitPublish() {
        validateForm { uploads, details, request ->
            val publishRequest: Observable<UserSellerPublishResp>
            if (uploads.isNotEmpty()) { // 需要上传照片
                publishRequest = Observable.zip(uploads, {
                    it
                }).flatMap {
                    // The details are joined inside flatMap, not before, because the upload maps
                    // rewrite picPath only when they run.
                    request.details = details.map { it.picPath }.joinToString(separator = ",")
                    RepositoryHolder.getRepository2().userSellerPublish(request)
                }
            } else {
                request.details = details.map { it.picPath }.joinToString(separator = ",")
                publishRequest = RepositoryHolder.getRepository2().userSellerPublish(request)
            }

            // On success, GoodPublishEvent carries the response data to other subscribers, then
            // this fragment is popped.
            publishRequest.subscribe(bindUntilDestroyView(), object : CallbackObserver<UserSellerPublishResp>(this) {
                override fun onNext(t: UserSellerPublishResp) {
                    super.onNext(t)
                    EventBus.getDefault().post(GoodPublishEvent(t.data))
                    showToast("商品发布成功")
                    popChild()
                }
            })
        }
    }

    /**
     * Same flow as submitPublish, but it sets goodsId from `good` and calls userSellerUpdate.
     */
    fun submitEdit() {
        validateForm { uploads, details, request ->
            val publishRequest: Observable<UserSellerPublishResp>
            request.goodsId = good?.id

            if (uploads.isNotEmpty()) { // 需要上传照片
                publishRequest = Observable.zip(uploads, {
                    it
                }).flatMap {
                    request.details = details.map { it.picPath }.joinToString(separator = ",")
                    // Every picture value is run through stripResourceUrl, both newly uploaded
                    // paths and kept ones that were shown with toResourceUrl.
                    request.picture0 = request.picture0.stripResourceUrl()
                    request.picture1 = request.picture1.stripResourceUrl()
                    request.picture2 = request.picture2.stripResourceUrl()
                    RepositoryHolder.getRepository2().userSellerUpdate(request)
                }
            } else {
                request.details = details.map { it.picPath }.joinToString(separator = ",")
                request.picture0 = request.picture0.stripResourceUrl()
                request.picture1 = request.picture1.stripResourceUrl()
                request.picture2 = request.picture2.stripResourceUrl()
                publishRequest = RepositoryHolder.getRepository2().userSellerUpdate(request)
            }

            // Success posts GoodEditEvent instead of GoodPublishEvent and then pops the fragment.
            publishRequest.subscribe(bindUntilDestroyView(), object : CallbackObserver<UserSellerPublishResp>(this) {
                override fun onNext(t: UserSellerPublishResp) {
                    super.onNext(t)
                    EventBus.getDefault().post(GoodEditEvent(t.data))
                    showToast("商品修改成功")
                    popChild()
                }
            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to PickerLauncher so the picker flows started from this fragment receive them.
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs after saved view state is put back, so the format text is rebuilt from `prices` and
     * overrides any restored text.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        updatePriceSummary(prices)
    }
}
