/*
 * Runs a two-page merchant sign-up and edit form: one page for personal details and one for shop
 * details, both backed by the shared `seller` object that the page handlers and validators fill in
 * as the user goes. Each of the four image slots either opens the picker or previews the current
 * picture, and the picker's result writes a path back into `seller`. Submitting first uploads any
 * pictures that are still local files, replaces their paths with the server paths, and only then
 * sends the registration request. A separate SMS step sends the verification code and locks its
 * button during a 60-second countdown.
 */
package com.cloud.anybuy.v2.ui.business

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.common.extensions.isPhoneNumber
import com.jallalor.arch.common.extensions.isIdCard
import com.jallalor.arch.common.extensions.isFileExists
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.FileUploadResp
import com.cloud.anybuy.v2.repository.api.QueryUserDetailResp
import com.cloud.anybuy.v2.repository.api.SmsVerifyCodeReq
import com.cloud.anybuy.v2.repository.api.UserSeller
import com.cloud.anybuy.v2.repository.api.UserSellerRegisterReq
import com.cloud.anybuy.v2.repository.api.fileUpload
import com.cloud.anybuy.v2.repository.api.getPath
import com.cloud.anybuy.v2.repository.api.smsVerifyCode
import com.cloud.anybuy.v2.repository.api.userSellerRegister
import com.cloud.anybuy.v2.ui.main.MainFragment
import com.cloud.anybuy.v2.ui.widget.showAreaPicker
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.isFourCharacters
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.countdown
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.showToast as toast
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.arch.framework.view.LoadingView
import com.lzy.imagepicker.helper.ImagePickCallback
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import com.lzy.imagepicker.bean.ImageItem
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import kotlinx.android.synthetic.main.business_fragement_register.*
import java.io.File

/**
 * Implements ActivityProvider so it can be passed as `this` to PickerLauncher.open and
 * previewImages.
 */
class BusinessRegisterFragment : BaseFragmentV2(), ActivityProvider {
    init {
        configureStyle { themeResId = R.style.AppThemeV2_Light }
    }

    /**
     * May be assigned by the caller before the view is built, in which case the form opens in edit
     * mode. At the end of onViewCreated it is replaced by its copy(), so later edits go to the
     * copy and not to the instance that was handed in.
     */
    var seller: UserSeller? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.business_fragement_register, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This default title is overwritten in showSellerInfo when an existing seller is being
        // edited.
        toolBar.title = "商家注册"
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        showPersonalInfo()
        // Pre-fills the phone from the repository; showSellerInfo later overwrites it with the
        // seller's own phone.
        etPhone.setText(RepositoryHolder.getRepository2().phone)
        tvGetVerifyCode.setOnClickListener { requestVerifyCode() }
        etCity.setOnClickListener {
            // The picked region names go straight into `seller`, not just into the text field,
            // because validatePersonalInfo checks `seller.province/city/county` and ignores the
            // text of etCity.
            showAreaPicker(context!!) { province, city, county ->
                etCity.setText("${province.data.areaname} ${city.data.areaname} ${county.data.areaname}")
                seller?.province = province.data.areaname
                seller?.city = city.data.areaname
                seller?.county = county.data.areaname
            }
        }
        // Each of the four image slots follows the same pattern, differing only in which of pic01
        // to pic04 it reads and writes.
        ivLicense.setOnClickListener {
            val pic01 = seller?.pic01
            // If the slot already has a path (a local file or a server path), it shows a preview
            // instead of the picker, so the user can view or change the current picture.
            if (pic01 != null) {
                run {
                    val imageItem = ImageItem()
                    imageItem.path = pic01
                    PickerLauncher.previewImages(this, arrayListOf(imageItem), 0)
                }
            } else {
                PickerLauncher.open(this)
            }
            // The listener is registered after the launch call and replaces any earlier one, so
            // only the slot that was tapped last gets the result. This relies on the result
            // arriving later through onActivityResult.
            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesSelected(images: ArrayList<ImageItem>?) {
                    val pic01 = images?.firstOrNull()?.path
                    seller?.pic01 = pic01
                    Glide.with(ivLicense)
                        .load(pic01)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivLicense)
                }

                override fun onImagesChanged(images: ArrayList<ImageItem>?) {
                    // An empty or null list gives a null path here, which clears pic01 and leaves
                    // Glide showing only the placeholder.
                    val pic01 = images?.firstOrNull()?.path
                    seller?.pic01 = pic01
                    Glide.with(ivLicense)
                        .load(pic01)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivLicense)
                }
            })
        }
        // Same open/preview pattern as the license slot, bound to pic02 and ivIdCardFront.
        ivIdCardFront.setOnClickListener {
            val pic02 = seller?.pic02
            if (pic02 != null) {
                run {
                    val imageItem = ImageItem()
                    imageItem.path = pic02
                    PickerLauncher.previewImages(this, arrayListOf(imageItem), 0)
                }
            } else {
                PickerLauncher.open(this)
            }
            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesSelected(images: ArrayList<ImageItem>?) {
                    val pic02 = images?.firstOrNull()?.path
                    seller?.pic02 = pic02
                    Glide.with(ivIdCardFront)
                        .load(pic02)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCardFront)
                }

                override fun onImagesChanged(images: ArrayList<ImageItem>?) {
                    val pic02 = images?.firstOrNull()?.path
                    seller?.pic02 = pic02
                    Glide.with(ivIdCardFront)
                        .load(pic02)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCardFront)
                }
            })
        }
        // Same pattern, bound to pic03 and ivIdCardReverse.
        ivIdCardReverse.setOnClickListener {
            val pic03 = seller?.pic03
            if (pic03 != null) {
                run {
                    val imageItem = ImageItem()
                    imageItem.path = pic03
                    PickerLauncher.previewImages(this, arrayListOf(imageItem), 0)
                }
            } else {
                PickerLauncher.open(this)
            }
            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesSelected(images: ArrayList<ImageItem>?) {
                    val pic03 = images?.firstOrNull()?.path
                    seller?.pic03 = pic03
                    Glide.with(ivIdCardReverse)
                        .load(pic03)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCardReverse)
                }

                override fun onImagesChanged(images: ArrayList<ImageItem>?) {
                    val pic03 = images?.firstOrNull()?.path
                    seller?.pic03 = pic03
                    Glide.with(ivIdCardReverse)
                        .load(pic03)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCardReverse)
                }
            })
        }
        // Same pattern, bound to pic04 and ivIdCardHand.
        ivIdCardHand.setOnClickListener {
            val pic04 = seller?.pic04
            if (pic04 != null) {
                run {
                    val imageItem = ImageItem()
                    imageItem.path = pic04
                    PickerLauncher.previewImages(this, arrayListOf(imageItem), 0)
                }
            } else {
                PickerLauncher.open(this)
            }
            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesSelected(images: ArrayList<ImageItem>?) {
                    val pic04 = images?.firstOrNull()?.path
                    seller?.pic04 = pic04
                    Glide.with(ivIdCardHand)
                        .load(pic04)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCardHand)
                }

                override fun onImagesChanged(images: ArrayList<ImageItem>?) {
                    val pic04 = images?.firstOrNull()?.path
                    seller?.pic04 = pic04
                    Glide.with(ivIdCardHand)
                        .load(pic04)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCardHand)
                }

            })
        }
        // Moves to the second page only when every personal field passes. Validation also copies
        // those fields into `seller`.
        btNext.setOnClickListener {
            if (validatePersonalInfo())
                showBusinessInfo()
        }
        // Submits only after the shop fields pass. validateBusinessInfo also writes the shop
        // fields into `seller`, which submitRegistration then reads.
        btSubmit.setOnClickListener {
            if (validateBusinessInfo()) {
                submitRegistration()
            }
        }
        // When a seller was handed in it is copied and shown. Otherwise a new empty UserSeller is
        // created, so the `seller?.` writes in the handlers above land on a real object once the
        // user interacts.
        seller?.let {
            seller = it.copy()
            showSellerInfo(seller)
        } ?: let {
            seller = UserSeller()
        }
    }

    /**
     * Fills every field for edit mode. Stored picture paths go through ensureResourceUrl before
     * Glide loads them, while paths picked later are local files loaded as they are.
     */
    fun showSellerInfo(seller: UserSeller?) {
        if (seller != null) {
            toolBar.title = "商家信息修改"
            etPhone.setText(seller.phone)
            etName.setText(seller.name)
            // Fields that are null appear as the text "null" here, for example "null null null"
            // when no region is stored.
            etCity.setText("${seller.province} ${seller.city} ${seller.county}")
            etAddress.setText(seller.address)
            etIdCard.setText(seller.idCard)
            etEmergencyName.setText(seller.emergencyContactName)
            etEmergencyPhone.setText(seller.emergencyContactPhone)
            etShopName.setText(seller.shopName)
            etScope.setText(seller.scopeBusiness)
            etShopAddress.setText(seller.addressBusiness)
            Glide.with(ivLicense)
                .load(seller.pic01?.ensureResourceUrl())
                .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                .into(ivLicense)
            Glide.with(ivIdCardFront)
                .load(seller.pic02?.ensureResourceUrl())
                .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                .into(ivIdCardFront)
            Glide.with(ivIdCardReverse)
                .load(seller.pic03?.ensureResourceUrl())
                .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                .into(ivIdCardReverse)
            Glide.with(ivIdCardHand)
                .load(seller.pic04?.ensureResourceUrl())
                .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                .into(ivIdCardHand)
        }
    }

    /**
     * Switches the tabs to page one. Only the selection state and visibility change, so text
     * entered on either page is kept.
     */
    fun showPersonalInfo() {
        tvPersonalInfo.isSelected = true
        underLinePersonal.isSelected = true
        tvBusinessInfo.isSelected = false
        underLineBusinessInfo.isSelected = false
        clPersonal.visibility = View.VISIBLE
        clBusinessInfo.visibility = View.GONE
    }

    /**
     * Mirror of showPersonalInfo for page two.
     */
    fun showBusinessInfo() {
        tvPersonalInfo.isSelected = false
        underLinePersonal.isSelected = false
        tvBusinessInfo.isSelected = true
        underLineBusinessInfo.isSelected = true
        clPersonal.visibility = View.GONE
        clBusinessInfo.visibility = View.VISIBLE
    }

    /**
     * Checks run in screen order and stop at the first failure with a toast. No field is written
     * into `seller` unless every check passes.
     */
    fun validatePersonalInfo(): Boolean {
        val phone = etPhone.getTrimmedText()
        if (!phone.isPhoneNumber()) {
            toast("请输入正确的手机号码")
            return false
        }
        // Only the code's format is checked here. The code itself is sent with the registration
        // request in submitRegistration.
        if (!etVerifyCode.getTrimmedText().isFourCharacters()) {
            toast("请输入验证码")
            return false
        }
        val province = seller?.province
        val city = seller?.city
        val county = seller?.county
        // Region values come from `seller`, which only the area picker sets (or an existing seller
        // being edited), so typing into etCity cannot satisfy this check.
        if (province.isNullOrEmpty() || city.isNullOrEmpty() || county.isNullOrEmpty()) {
            toast("请选择城市")
            return false
        }
        val address = etAddress.getTrimmedText()
        if (address.isEmpty()) {
            toast("请输入常住地址")
            return false
        }
        val name = etName.getTrimmedText()
        if (name.isEmpty()) {
            toast("请输入姓名")
            return false
        }
        val idCard = etIdCard.getTrimmedText()
        if (!idCard.isIdCard()) {
            toast("请输入身份证号码")
            return false
        }
        val emergencyName = etEmergencyName.getTrimmedText()
        if (emergencyName.isNullOrEmpty()) {
            toast("请输入紧急联系人")
            return false
        }
        val emergencyPhone = etEmergencyPhone.getTrimmedText()
        if (!emergencyPhone.isPhoneNumber()) {
            toast("请输入紧急联系人电话")
            return false
        }
        // Only now, with every check passed, are the trimmed values copied into `seller`.
        seller?.phone = phone
        seller?.address = address
        seller?.name = name
        seller?.idCard = idCard
        seller?.emergencyContactName = emergencyName
        seller?.emergencyContactPhone = emergencyPhone
        return true
    }

    /**
     * The license picture pic01 and the shop address are not required here. The three ID-card
     * pictures are required.
     */
    fun validateBusinessInfo(): Boolean {
        val shopName = etShopName.getTrimmedText()
        if (shopName.isEmpty()) {
            toast("请输入店铺名称")
            return false
        }
        val scope = etScope.getTrimmedText()
        if (scope.isEmpty()) {
            toast("请输入经营范围")
            return false
        }
        if (seller?.pic02.isNullOrEmpty()) {
            toast("请上传身份证正面照片")
            return false
        }
        if (seller?.pic03.isNullOrEmpty()) {
            toast("请上传身份证反面照片")
            return false
        }
        if (seller?.pic04.isNullOrEmpty()) {
            toast("请上传手持身份证照片")
            return false
        }
        seller?.shopName = shopName
        // The shop address is stored even when it is empty, because it has no check above.
        seller?.addressBusiness = etShopAddress.getTrimmedText()
        seller?.scopeBusiness = scope
        return true
    }


    /**
     * Forwards picker results to PickerLauncher so it can call the ImagePickCallback set by the
     * slot that was tapped last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds one upload Observable for each picture that still points to an existing local file.
     * Pictures that already hold a server path, such as those of a seller being edited, are
     * skipped and sent as they are.
     */
    fun submitRegistration() {
        val fileUploadObservables = mutableListOf<Observable<FileUploadResp>>()
        // Example: while editing, if only the front ID card was re-picked, pic02 is the only local
        // file, so one upload is queued and pic01, pic03 and pic04 keep their server paths.
        seller?.pic01?.takeIf { it.isFileExists() }?.also {
            RepositoryHolder.getRepository2().fileUpload(File(it))
                .map {
                    // A successful upload swaps the local path for the server path in `seller`. A
                    // failed one throws inside map, which ends the stream with an error, so the
                    // registration request is never sent.
                    if (it.isSuccess()) seller?.pic01 = it.getPath() else Exceptions.propagate(IllegalStateException("上传营业执照失败"))
                    it
                }.also { fileUploadObservables.add(it) }
        }
        seller?.pic02?.takeIf { it.isFileExists() }?.also {
            RepositoryHolder.getRepository2().fileUpload(File(it))
                .map {
                    if (it.isSuccess()) seller?.pic02 = it.getPath() else Exceptions.propagate(IllegalStateException("上传身份证正面照片失败"))
                    it
                }.also { fileUploadObservables.add(it) }
        }
        seller?.pic03?.takeIf { it.isFileExists() }?.also {
            RepositoryHolder.getRepository2().fileUpload(File(it))
                .map {
                    if (it.isSuccess()) seller?.pic03 = it.getPath() else Exceptions.propagate(IllegalStateException("上传身份证反面照片失败"))
                    it
                }.also { fileUploadObservables.add(it) }
        }
        seller?.pic04?.takeIf { it.isFileExists() }?.also {
            RepositoryHolder.getRepository2().fileUpload(File(it))
                .map {
                    if (it.isSuccess()) seller?.pic04 = it.getPath() else Exceptions.propagate(IllegalStateException("上传手持身份证照片失败"))
                    it
                }.also { fileUploadObservables.add(it) }
        }
        // The verification code is read once here, before any async work, and reused by both
        // branches.
        val verifyCode = etVerifyCode.getTrimmedText()
        // With nothing to upload, the registration request is sent at once. Both branches produce
        // the Observable that the trailing subscribe call attaches to.
        if (fileUploadObservables.isEmpty()) {
            val req = UserSellerRegisterReq(seller?.id,
                seller?.phone.orEmpty(),
                verifyCode,
                seller?.address.orEmpty(),
                seller?.province.orEmpty(),
                seller?.city.orEmpty(),
                seller?.county.orEmpty(),
                seller?.name.orEmpty(),
                seller?.idCard.orEmpty(),
                seller?.emergencyContactName.orEmpty(),
                seller?.emergencyContactPhone.orEmpty(),
                seller?.pic01.orEmpty(),
                seller?.pic02.orEmpty(),
                seller?.pic03.orEmpty(),
                seller?.pic04.orEmpty(),
                seller?.addressBusiness.orEmpty(),
                seller?.scopeBusiness.orEmpty(),
                seller?.shopName,
                seller?.shopIcon)
            RepositoryHolder.getRepository2().userSellerRegister(req)
        } else {
            // Register only after every pending image upload has finished
            Observable.zip(fileUploadObservables) { it }
                .flatMap {
                    // The request is built inside flatMap, after every map above has run, so it
                    // carries the server paths. Building it before the zip would send the local
                    // file paths.
                    val req = UserSellerRegisterReq(seller?.id,
                        seller?.phone.orEmpty(),
                        verifyCode,
                        seller?.address.orEmpty(),
                        seller?.province.orEmpty(),
                        seller?.city.orEmpty(),
                        seller?.county.orEmpty(),
                        seller?.name.orEmpty(),
                        seller?.idCard.orEmpty(),
                        seller?.emergencyContactName.orEmpty(),
                        seller?.emergencyContactPhone.orEmpty(),
                        seller?.pic01.orEmpty(),
                        seller?.pic02.orEmpty(),
                        seller?.pic03.orEmpty(),
                        seller?.pic04.orEmpty(),
                        seller?.addressBusiness.orEmpty(),
                        seller?.scopeBusiness.orEmpty(),
                        seller?.shopName,
                        seller?.shopIcon)
                    RepositoryHolder.getRepository2().userSellerRegister(req)
                }
        }.subscribe(bindUntilDestroyView(), object : CallbackObserver<QueryUserDetailResp>(this) {
            // On success it shows a toast and returns to MainFragment. Errors and the loading
            // state are handled by CallbackObserver, which gets `this` as its LoadingView.
            override fun onNext(response: QueryUserDetailResp) {
                super.onNext(response)
                showToast("提交成功")
                popTo(MainFragment::class.java, false)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * While the shop page is shown, Back returns to the personal page and consumes the event. Only
     * from the first page does Back fall through to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if (clBusinessInfo.visibility == View.VISIBLE) {
            showPersonalInfo()
            return true
        } else {
            return super.onBackPressedSupport()
        }
    }

    /**
     * Only the phone format is checked before the SMS request. The countdown starts only in
     * SmsCodeSubscriber.onNext, so a failed send leaves the button enabled.
     */
    fun requestVerifyCode() {
        val phone = etPhone.getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }
        // Binding to the view's lifecycle drops the result if the view is destroyed before the
        // request returns.
        RepositoryHolder.getRepository2().smsVerifyCode(SmsVerifyCodeReq(phone))
            .subscribe(bindUntilDestroyView(), SmsCodeSubscriber(phone, this))
    }

    /**
     * Captures the phone so the success toast names the number the code was sent to, even if the
     * field is edited afterwards.
     */
    private inner class SmsCodeSubscriber(private val phone: String, loadingView: LoadingView) : CallbackObserver<BaseResp>(loadingView) {
        override fun onNext(baseResp: BaseResp) {
            super.onNext(baseResp)
            showToast("验证码已发送至$phone")
            // Disables the button for 60 ticks of 1000 ms, showing the remaining seconds, then
            // enables it again with retry text. Because it is bound to the view lifecycle, the
            // countdown stops when the view is destroyed.
            countdown(
                period = 1000,
                count = 60,
                onStart = {
                    tvGetVerifyCode.isEnabled = false
                },
                onTick = { time -> tvGetVerifyCode.text = "获取验证码(${time}S)" },
                onFinish = {
                    tvGetVerifyCode.isEnabled = true
                    tvGetVerifyCode.text = "重新获取验证码"
                },
                transformer = bindUntilDestroyView()
            )
        }
    }
}
