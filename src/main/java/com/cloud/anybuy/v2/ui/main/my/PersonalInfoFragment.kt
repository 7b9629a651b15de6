/*
 * Shows the signed-in user's profile and lets them edit sex, age, address, favorites and avatar,
 * then saves the result. The fragment observes the repository's user-detail LiveData, and each
 * emission copies the user into `user` and rebinds the views and click handlers. The pickers write
 * into that copy directly, while address and favorites are read from the text fields only when
 * saving. Saving first uploads a locally picked avatar if there is one, then sends the completion
 * request, refreshes the cached detail and pops the fragment.
 */
package com.cloud.anybuy.v2.ui.main.my

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.isFileExists
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.CompleteInfoReq
import com.cloud.anybuy.v2.repository.api.User
import com.cloud.anybuy.v2.repository.api.UserDetail
import com.cloud.anybuy.v2.repository.api.fileUpload
import com.cloud.anybuy.v2.repository.api.getPath
import com.cloud.anybuy.v2.repository.api.queryUserDetail
import com.cloud.anybuy.v2.repository.api.userCompleteInfo
import com.cloud.anybuy.v2.ui.widget.showOptionPicker
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.stripResourceUrl
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.applyRightGravityStyle
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.framework.fragment.configureStyle
import com.lzy.imagepicker.helper.ImagePickCallback
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import com.lzy.imagepicker.bean.ImageItem
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import kotlinx.android.synthetic.main.personal_fragment_info.*
import java.io.File

/**
 * Implements ActivityProvider so the fragment itself can be passed to PickerLauncher.open.
 */
class PersonalInfoFragment : BaseFragmentV2(), ActivityProvider {

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    /**
     * An editable copy of the loaded user; it is null until the first detail arrives, and saveInfo
     * will not save while its id is null.
     */
    var user: User? = null

    private var saveMenuItem: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.personal_fragment_info, null, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "我的个人信息"
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        toolBar.inflateMenu(R.menu.menu_save)
        saveMenuItem = toolBar.menu?.findItem(R.id.menu_save)
        toolBar.setOnMenuItemClickListener {
            if (it?.itemId == R.id.menu_save) {
                saveInfo()
                return@setOnMenuItemClickListener true
            } else
                return@setOnMenuItemClickListener false
        }

        // Each emission replaces `user` and resets the fields, so unsaved edits are discarded if
        // the detail changes again before saving.
        RepositoryHolder.getRepository2().getUserDetail().observe(this, UserInfoObserver())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the picker library so it can deliver the chosen image to the
        // callback registered in the avatar click handler.
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    fun saveInfo() {
        // This is either the server value or, after picking, a local file path; only a local file
        // passes isFileExists below and triggers an upload.
        val photo = user?.photo?.stripResourceUrl()
        val sex = user?.sex
        val age = user?.age
        // Address and favorites come from the edit texts, whereas sex, age and photo come from
        // `user`, where the pickers stored them.
        val address = etAddress.getTrimmedText()
        val favorites = etFavorite.getTrimmedText()
        val userID = user?.id
        if (userID != null) {
            // Upload the photo first when it points to a local file
            val observable = if (photo != null && photo.isFileExists()) {
                // A failed upload throws, so the save does not run. On success user.photo is
                // swapped for the uploaded path before flatMap reads it.
                RepositoryHolder.getRepository2().fileUpload(File(photo)).map {
                    if (it.isSuccess()) {
                        user?.photo = it.getPath()
                    } else {
                        Exceptions.propagate(IllegalStateException("上传头像失败"))
                    }
                    // The emitted value only lets flatMap continue; it is never read.
                    true
                }
            } else {
                // With no local file to upload, the chain goes straight to the save request.
                Observable.just(true)
            }
            observable
                .flatMap {
                    // Any missing field is sent as an empty string rather than omitted.
                    RepositoryHolder.getRepository2().userCompleteInfo(CompleteInfoReq(userID, sex ?: "", user?.photo ?: "", age ?: "", favorites, address))
                }
                .subscribe(this@PersonalInfoFragment.bindUntilDestroyView(), object :
                    CallbackObserver<BaseResp>(this@PersonalInfoFragment) {
                    override fun onNext(t: BaseResp) {
                        super.onNext(t)
                        showToast("保存成功")
                        // Passing a null lifecycle keeps this refresh running after the fragment
                        // is popped on the next line.
                        RepositoryHolder.getRepository2().queryUserDetail().subscribe(lifecycle = null)
                        popChild()
                    }

                })
        } else {
            showToast("当前用户信息异常,请稍后重试")
        }
    }

    private inner class UserInfoObserver : Observer<UserDetail> {
        override fun onChanged(userDetail: UserDetail?) {
            bindUserDetail(userDetail)
        }

        private fun bindUserDetail(userDetail: UserDetail?) {
            // Copying keeps picker edits on this fragment's instance instead of the object the
            // LiveData holds.
            this@PersonalInfoFragment.user = userDetail?.user?.copy()
            val photo = user?.photo
            Glide.with(ivHead)
                .load(photo?.ensureResourceUrl() ?: "")
                .apply(
                    RequestOptions()
                        .placeholder(R.mipmap.ic_head)
                        .error(R.mipmap.ic_head)
                )
                .into(ivHead)
            // The sex code "0" shows as 男 and "1" as 女; any other value shows blank.
            val sex = when (user?.sex) {
                "0" -> "男"
                "1" -> "女"
                else -> ""
            }
            tvSex.text = sex
            val age = user?.age
            tvAge.text = age
            etAddress.setText(user?.homeAddress)
            etFavorite.setText(user?.favorites)
            etAddress.applyRightGravityStyle()
            etFavorite.applyRightGravityStyle()
            // The handlers are set again on each emission; setOnClickListener replaces the
            // previous one, so they never stack.
            tvSex.setOnClickListener {
                val sexs = arrayListOf("男", "女")
                val defaultSelected: String = tvSex.text.toString()
                showOptionPicker(context!!, sexs, defaultSelected) { data, index ->
                    tvSex.text = data
                    // The picked index (0 or 1, in list order) is stored as the same "0"/"1" code
                    // that is decoded above.
                    user?.sex = "$index"
                }
            }
            tvAge.setOnClickListener {
                val ages = arrayListOf<String>()
                // This offers ages 1 to 129, because `until` excludes 130.
                for (age in 1 until 130) {
                    ages.add("$age")
                }
                showOptionPicker(context!!, ages, tvAge.text.toString()) { data, _ ->
                    tvAge.text = data
                    user?.age = data
                }
            }
            ivHead.setOnClickListener {
                PickerLauncher.open(this@PersonalInfoFragment)
                // The listener is registered after open is called; it fires later, when
                // onActivityResult forwards the picker's result.
                PickerLauncher.setListener(object : ImagePickCallback {
                    override fun onImagesSelected(data: ArrayList<ImageItem>?) {
                        // Only the first image is used; a null or empty selection sets photo to
                        // null, so saveInfo skips the upload and sends an empty photo.
                        val path = data?.getOrNull(0)?.path
                        user?.photo = path
                        Glide.with(ivHead)
                            .load(path?.ensureResourceUrl() ?: "")
                            .apply(
                                RequestOptions()
                                    .placeholder(R.mipmap.ic_head)
                                    .error(R.mipmap.ic_head)
                            )
                            .into(ivHead)
                    }

                    override fun onImagesChanged(data: ArrayList<ImageItem>?) {

                    }
                })
            }
        }
    }
}
