/*
 * Runs a two-step rider registration or edit form: a personal-info tab, then a vehicle tab, both
 * writing into one working `UserRider` held in `rider`. A caller may set `rider` before the view
 * is created, and `onViewCreated` then swaps it for its clone and fills the form from it.
 * Otherwise a new, empty `UserRider` is made. Each tab's validate method reads the inputs and
 * copies them into `rider` only when every check passes. `submitRegister` may first upload the
 * ID-card photo, then turns `rider` into a register request. The `PickerLauncher` callback and the
 * SMS countdown update the views while the form is showing.
 */
package com.cloud.anybuy.v2.ui.rider

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.countdown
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
import com.cloud.anybuy.v2.repository.api.SmsVerifyCodeReq
import com.cloud.anybuy.v2.repository.api.UserRider
import com.cloud.anybuy.v2.repository.api.UserRiderRegsiterReq
import com.cloud.anybuy.v2.repository.api.UserRiderRegsiterResp
import com.cloud.anybuy.v2.repository.api.fileUpload
import com.cloud.anybuy.v2.repository.api.getPath
import com.cloud.anybuy.v2.repository.api.queryUserDetail
import com.cloud.anybuy.v2.repository.api.smsVerifyCode
import com.cloud.anybuy.v2.repository.api.userRiderRegister
import com.cloud.anybuy.v2.ui.main.MainFragment
import com.cloud.anybuy.v2.ui.widget.showAreaPicker
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.subscribe
import com.cloud.anybuy.v2.util.isFourCharacters
import com.google.gson.reflect.TypeToken
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.arch.common.extensions.toJson
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.isFileExists
import com.jallalor.arch.common.extensions.isIdCard
import com.jallalor.arch.common.extensions.isPhoneNumber
import com.jallalor.arch.framework.fragment.configureStyle
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.ImagePickCallback
import com.lzy.imagepicker.helper.PickerLauncher
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import kotlinx.android.synthetic.main.rider_fragement_register.*
import java.io.File

/**
 * Implementing `ActivityProvider` lets the fragment itself be passed to `PickerLauncher.open` and
 * `previewImages`.
 */
class RiderRegisterFragment : BaseFragmentV2(), ActivityProvider {

    init {
        configureStyle { themeResId = R.style.AppThemeV2_Light }
    }

    /**
     * May be null only until `onViewCreated` runs, which replaces it with its clone or with a new
     * `UserRider`. The other methods use `?.` on it but expect it to be set.
     */
    var rider: UserRider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent and `attachToRoot = false` returns the layout's root view
        // without attaching it to `container`.
        return inflater.inflate(R.layout.rider_fragement_register, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setTitle("骑手注册")
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }

        tvProtocol.setOnClickListener {
            val fragment = RiderProtocolFragment()
            startFragment(fragment)
        }

        showPersonalTab()

        // Fills in the stored phone number first. `fillRiderInfo` later overwrites it with the
        // rider's own phone when editing.
        etPhone.setText(RepositoryHolder.getRepository2().phone)

        tvGetVerifyCode.setOnClickListener {
            requestVerifyCode()
        }
        etCity.setOnClickListener(CityPickerClickListener(this))

        // When a photo is already chosen, a click previews it; otherwise it opens the picker. The
        // callback is set again on every click and replaces whatever the shared launcher held.
        ivIdCard.setOnClickListener {
            val picPath = this.rider?.picPath
            if (picPath != null) {
                val items = arrayListOf(ImageItem().apply { path = picPath })
                PickerLauncher.previewImages(this, items, 0)
            } else {
                PickerLauncher.open(this)
            }

            PickerLauncher.setListener(object : ImagePickCallback {
                override fun onImagesSelected(images: ArrayList<ImageItem>?) {
                    setIdCardPicture(images)
                }

                override fun onImagesChanged(images: ArrayList<ImageItem>?) {
                    setIdCardPicture(images)
                }

                // Only the first image is used. A null or empty list sets `picPath` to null, and
                // `validateCarInfo` then rejects the form until a photo is picked again.
                private fun setIdCardPicture(images: ArrayList<ImageItem>?) {
                    val imagePath = images?.getOrNull(0)?.path
                    rider?.picPath = imagePath
                    Glide.with(ivIdCard)
                        .load(imagePath)
                        .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                        .into(ivIdCard)
                }
            })
        }

        btNext.setOnClickListener {
            if (validatePersonalInfo()) {
                showCarTab()
            }
        }

        btSubmit.setOnClickListener {
            if (validateCarInfo()) {
                submitRegister()
            }
        }

        // Editing works on the clone, so changes reach the caller's object only as far as
        // `clone()` shares state with it. A null `rider` starts a fresh registration instead.
        this.rider = this.rider?.clone() as UserRider?
        this.rider?.let {
            fillRiderInfo(it)
        } ?: let {
            this.rider = UserRider()
        }
    }

    /**
     * Used for edit mode: it changes the title and loads every field. `picPath` is passed through
     * `ensureResourceUrl` because here it holds a stored path rather than a local file.
     */
    fun fillRiderInfo(rider: UserRider?) {
        rider?.let {
            toolBar.setTitle("骑手信息修改")
            etPhone.setText(rider.phone)
            etCity.setText(rider.province + " " + rider.city + " " + rider.county)
            etName.setText(rider.name)
            etIdCard.setText(rider.idCard)
            etEmergencyName.setText(rider.emergencyContactName)
            etEmergencyPhone.setText(rider.emergencyContactPhone)
            etPlate.setText(rider.carNumber)
            Glide.with(ivIdCard)
                .load(rider.picPath?.ensureResourceUrl())
                .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                .into(ivIdCard)
        }
    }

    /**
     * Stores the three picked area names in `rider` as well as in the text field.
     * `validatePersonalInfo` checks the `rider` fields, not the `etCity` text.
     */
    private class CityPickerClickListener constructor(private val fragment: RiderRegisterFragment) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // `context!!` throws if the fragment is no longer attached when the field is clicked.
            showAreaPicker(fragment.context!!) { province, city, area ->
                fragment.etCity.setText(
                    "${province.data.areaname} ${city.data.areaname} ${area.data.areaname}"
                )
                fragment.rider?.province = province.data.areaname
                fragment.rider?.city = city.data.areaname
                fragment.rider?.county = area.data.areaname
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the picker, whose callback set in the `ivIdCard` click
        // listener then receives the images.
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On the vehicle tab, Back returns to the personal tab and consumes the event. On the personal
     * tab it falls through to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if (clCarInfo.visibility == View.VISIBLE) {
            showPersonalTab()
            return true
        }
        return super.onBackPressedSupport()
    }

    fun showPersonalTab() {
        tvPersonalInfo.isSelected = true
        underLinePersonal.isSelected = true
        tvCarInfo.isSelected = false
        underLineCar.isSelected = false

        clPersonal.visibility = View.VISIBLE
        clCarInfo.visibility = View.GONE
    }

    fun showCarTab() {
        tvPersonalInfo.isSelected = false
        underLinePersonal.isSelected = false
        tvCarInfo.isSelected = true
        underLineCar.isSelected = true

        clPersonal.visibility = View.GONE
        clCarInfo.visibility = View.VISIBLE
    }

    /**
     * The checks run in order and stop at the first failure, showing one toast. `rider` is written
     * only after all of them pass, so a failed attempt leaves it unchanged. The verification code
     * is checked but not stored; `submitRegister` reads it again from the field.
     */
    fun validatePersonalInfo(): Boolean {
        val phone = etPhone.getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号码")
            return false
        }
        val verifyCode = etVerifyCode.getTrimmedText()
        if (!verifyCode.isFourCharacters()) {
            showToast("请输入验证码")
            return false
        }
        val province = rider?.province
        val city = rider?.city
        val county = rider?.county
        // The city counts as chosen only when all three parts are non-empty, as set by the area
        // picker or loaded by `fillRiderInfo`.
        if (province.isNullOrEmpty() || city.isNullOrEmpty() || county.isNullOrEmpty()) {
            showToast("请选择城市")
            return false
        }

        val name = etName.getTrimmedText()
        if (name.isEmpty()) {
            showToast("请输入姓名")
            return false
        }

        val idCard = etIdCard.getTrimmedText()
        if (!idCard.isIdCard()) {
            showToast("请输入身份证号码")
            return false
        }

        val emergencyContactName = etEmergencyName.getTrimmedText()
        if (emergencyContactName.isEmpty()) {
            showToast("请输入紧急联系人")
            return false
        }
        val emergencyContactPhone = etEmergencyPhone.getTrimmedText()
        if (!emergencyContactPhone.isPhoneNumber()) {
            showToast("请输入紧急联系人电话")
            return false
        }
        rider?.phone = phone
        rider?.name = name
        rider?.idCard = idCard
        rider?.emergencyContactName = emergencyContactName
        rider?.emergencyContactPhone = emergencyContactPhone
        return true
    }

    /**
     * Requires a non-empty plate and some `picPath`. It does not check that the path exists,
     * because an edited rider's path can be a server path.
     */
    fun validateCarInfo(): Boolean {
        val carNumber = etPlate.getTrimmedText()
        if (carNumber.isEmpty()) {
            showToast("请输入车牌号")
            return false
        }

        val rider = this.rider
        val picPath = rider?.picPath
        if (picPath == null) {
            showToast("请选择手持身份证照片")
            return false
        }

        rider?.carNumber = carNumber
        return true
    }

    /**
     * An existing local file at `picPath` is uploaded first and the path is replaced with the
     * returned one before registering. Any other non-null path, such as one loaded in edit mode,
     * is sent unchanged. Example: a freshly picked gallery photo takes the upload branch; an
     * untouched edit goes straight to `userRiderRegister`.
     */
    fun submitRegister() {

        val source: Observable<UserRiderRegsiterResp>
        val picPath = this.rider?.picPath
        if (picPath != null && picPath.isFileExists()) {
            source = RepositoryHolder.getRepository2().fileUpload(File(picPath))
                .map { e ->
                    if (e.isSuccess()) {
                        rider?.picPath = e.getPath()
                    } else {
                        // Throwing here turns the stream into an error, so the `flatMap` never
                        // runs. The observer's error handling gets the exception instead of a
                        // register call being made.
                        Exceptions.propagate(IllegalStateException("上传身份证照片失败"))
                    }
                    e
                }.flatMap {
                    // Runs only after a successful upload, so the request carries the new server
                    // path stored in `rider` just above.
                    val verifyCode = etVerifyCode.getTrimmedText()
                    // Copy the rider's fields into a register request
                    val req = rider?.let { current ->
                        val type = object : TypeToken<UserRiderRegsiterReq>() {}.type
                        // The copy relies on the request type having the same serialized field
                        // names as `UserRider`. A field with no matching name is not carried over.
                        current.toJson().fromJson<UserRiderRegsiterReq>(type)
                    }
                    req?.verifyCode = verifyCode
                    // `req!!` throws when `rider` is null, which does not happen once
                    // `onViewCreated` has run.
                    RepositoryHolder.getRepository2().userRiderRegister(req!!)
                }
        } else {
            val verifyCode = etVerifyCode.getTrimmedText()
            val req = rider?.let { current ->
                val type = object : TypeToken<UserRiderRegsiterReq>() {}.type
                current.toJson().fromJson<UserRiderRegsiterReq>(type)
            }
            req?.verifyCode = verifyCode
            source = RepositoryHolder.getRepository2().userRiderRegister(req!!)
        }
        // `bindUntilDestroyView()` ties both the optional upload and the register call to the
        // view's lifetime.
        source.subscribe(bindUntilDestroyView(), object : CallbackObserver<UserRiderRegsiterResp>(this) {
            override fun onNext(t: UserRiderRegsiterResp) {
                super.onNext(t)
                // The user-detail refresh is subscribed with `lifecycle = null`, so it is not tied
                // to this fragment, which is popped on the next line.
                RepositoryHolder.getRepository2().queryUserDetail().subscribe(lifecycle = null)

                showToast("提交成功")
                popTo(MainFragment::class.java, false)
            }
        })
    }

    /**
     * Checks the phone field on its own here, since a code can be requested before the personal
     * tab is validated.
     */
    fun requestVerifyCode() {
        val phone = etPhone.getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }
        RepositoryHolder.getRepository2().smsVerifyCode(SmsVerifyCodeReq(phone)).subscribe(bindUntilDestroyView(),
            object : CallbackObserver<BaseResp>(this) {
                override fun onNext(t: BaseResp) {
                    super.onNext(t)
                    this@RiderRegisterFragment.showToast("验证码已发送至${phone}")

                    // The three callbacks disable the button, write each value the countdown emits
                    // into its label, and finally re-enable it with new text. Binding to the
                    // view's lifetime stops the label updates once the view is destroyed.
                    countdown(
                        0, 1_000, 60,
                        {
                            tvGetVerifyCode.isEnabled = false
                        },
                        {
                            tvGetVerifyCode.text = "获取验证码" + "(${it}S)"
                        },
                        {
                            tvGetVerifyCode.isEnabled = true
                            tvGetVerifyCode.text = "重新获取验证码"
                        },
                        transformer = bindUntilDestroyView()
                    )
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared launcher lets go of the photo callback, which holds this fragment's views.
        PickerLauncher.setListener(null)
    }
}
