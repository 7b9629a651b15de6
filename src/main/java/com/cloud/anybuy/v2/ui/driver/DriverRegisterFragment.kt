/*
 * Runs a two-tab driver registration and edit form: a personal-info tab and a car-info tab, backed
 * by one UserDriver object held in the fragment. Text fields are copied into that object only when
 * a tab validates, while city, driving age, license type, car type and both photos are written
 * straight into it by pickers. Submitting first uploads any photo that is still a local file,
 * swaps the returned server path into the driver, and only then sends the register request. The
 * SMS code button and a back press that returns from the car tab to the personal tab complete the
 * flow.
 */
package com.cloud.anybuy.v2.ui.driver

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.SmsVerifyCodeReq
import com.cloud.anybuy.v2.repository.api.UserDriver
import com.cloud.anybuy.v2.repository.api.UserDriverRegsiterReq
import com.cloud.anybuy.v2.repository.api.UserDriverRegsiterResp
import com.cloud.anybuy.v2.repository.api.fileUpload
import com.cloud.anybuy.v2.repository.api.getPath
import com.cloud.anybuy.v2.repository.api.queryUserDetail
import com.cloud.anybuy.v2.repository.api.smsVerifyCode
import com.cloud.anybuy.v2.repository.api.userDriverRegister
import com.cloud.anybuy.v2.ui.widget.showAreaPicker
import com.cloud.anybuy.v2.ui.widget.showCarTypePicker
import com.cloud.anybuy.v2.ui.widget.showOptionPicker
import com.cloud.anybuy.v2.util.subscribe
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.isFourCharacters
import com.google.gson.reflect.TypeToken
import com.jallalor.arch.common.extensions.countdown
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.arch.common.extensions.toJson
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.isFileExists
import com.jallalor.arch.common.extensions.isIdCard
import com.jallalor.arch.common.extensions.isPhoneNumber
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.arch.ui.widget.CenterToolBar
import com.lzy.imagepicker.helper.ImagePickCallback
import com.lzy.imagepicker.helper.ActivityProvider
import com.lzy.imagepicker.helper.PickerLauncher
import com.lzy.imagepicker.bean.ImageItem
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function
import java.io.File

/**
 * The fragment passes itself to PickerLauncher as the ActivityProvider, and forwards its activity
 * results back to the launcher.
 */
class DriverRegisterFragment : BaseFragmentV2(), ActivityProvider {
    /**
     * Single source of truth for the form; pickers, validators and submitRegister all read and
     * write it through getUserDriver.
     */
    private var userDriver: UserDriver? = null

    /**
     * Must be called before the view is created for edit mode to apply, since onViewCreated reads
     * it once to decide between filling the form and starting a blank driver.
     */
    fun setUserDriver(userDriver: UserDriver?) {
        this.userDriver = userDriver
    }

    fun getUserDriver(): UserDriver? {
        return userDriver
    }

    /**
     * The style is set in init so it is already configured before any view is inflated.
     */
    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.driver_fragement_register, null, false)

    /**
     * Wires every control, then resolves the driver object, then shows the personal tab;
     * fillDriverInfo needs the inflated views, so it has to run after requireView is usable.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).apply {
            this.setTitle("司机注册")
        }
        requireView().findViewById<CenterToolBar>(R.id.toolBar)
            .setNavigationOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<TextView>(R.id.tvProtocol).setOnClickListener {
            val registerFragment = DriverProtocolFragment()
            start(registerFragment)
        }

        // Prefills the repository's phone; in edit mode fillDriverInfo later overwrites this with
        // the driver's own phone.
        requireView().findViewById<EditText>(R.id.etPhone)
            .setText(RepositoryHolder.getRepository2().phone)

        requireView().findViewById<TextView>(R.id.tvGetVerifyCode)
            .setOnClickListener {
                sendVerifyCode()
            }

        requireView().findViewById<EditText>(R.id.etCity)
            .setOnClickListener(CityClickListener())

        requireView().findViewById<EditText>(R.id.etDrivingAge)
            .setOnClickListener(DrivingAgeClickListener())

        requireView().findViewById<EditText>(R.id.etDrivingType)
            .setOnClickListener(DrivingTypeClickListener())

        requireView().findViewById<EditText>(R.id.etVehicleType)
            .setOnClickListener(VehicleTypeClickListener())

        requireView().findViewById<ImageView>(R.id.ivIdCard)
            .setOnClickListener {
                // With no stored ID card picture, the picker opens. For the preview, the stored
                // path is passed as a one-item list at index 0.
                var idCardPic = getUserDriver()?.picIdCard
                if (idCardPic.isNullOrEmpty()) {
                    PickerLauncher.open(this@DriverRegisterFragment)
                } else {
                    PickerLauncher.previewImages(
                        this@DriverRegisterFragment,
                        arrayListOf(ImageItem().apply { path = idCardPic }),
                        0
                    )
                }

                // The callback is registered on each tap, pointing the picked or changed image at
                // the ID card view and field, whether the picker or the preview was opened.
                PickerLauncher.setListener(object : ImagePickCallback {
                    override fun onImagesSelected(list: ArrayList<ImageItem>?) {
                        var imgPath = list?.getOrNull(0)?.path
                        Glide.with(requireView().findViewById<ImageView>(R.id.ivIdCard))
                            .load(imgPath)
                            .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                            .into(requireView().findViewById<ImageView>(R.id.ivIdCard))

                        // A missing path is stored as an empty string, which validateCarInfo then
                        // rejects as no photo.
                        getUserDriver()?.picIdCard = imgPath ?: ""
                    }

                    override fun onImagesChanged(list: ArrayList<ImageItem>?) {
                        var imgPath = list?.getOrNull(0)?.path
                        Glide.with(requireView().findViewById<ImageView>(R.id.ivIdCard))
                            .load(imgPath)
                            .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                            .into(requireView().findViewById<ImageView>(R.id.ivIdCard))

                        getUserDriver()?.picIdCard = imgPath ?: ""
                    }
                })
            }
        // Same pattern as the ID card: open the picker when nothing is stored, otherwise preview
        // the one stored path at index 0.
        requireView().findViewById<ImageView>(R.id.ivDrivingLicense)
            .setOnClickListener {
                var drivingLicensePic = getUserDriver()?.picDriverLicense
                if (drivingLicensePic.isNullOrEmpty()) {
                    PickerLauncher.open(this@DriverRegisterFragment)
                } else {
                    PickerLauncher.previewImages(
                        this@DriverRegisterFragment,
                        arrayListOf(ImageItem().apply { path = drivingLicensePic }),
                        0
                    )
                }
                PickerLauncher.setListener(object : ImagePickCallback {
                    override fun onImagesSelected(list: ArrayList<ImageItem>?) {
                        var imgPath = list?.getOrNull(0)?.path
                        Glide.with(requireView().findViewById<ImageView>(R.id.ivDrivingLicense))
                            .load(imgPath)
                            .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                            .into(requireView().findViewById<ImageView>(R.id.ivDrivingLicense))
                        // Unlike the ID card handler, a null path is stored as null here;
                        // validateCarInfo treats null and empty alike.
                        getUserDriver()?.picDriverLicense = imgPath
                    }

                    override fun onImagesChanged(list: ArrayList<ImageItem>?) {
                        var imgPath = list?.getOrNull(0)?.path
                        Glide.with(requireView().findViewById<ImageView>(R.id.ivDrivingLicense))
                            .load(imgPath)
                            .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
                            .into(requireView().findViewById<ImageView>(R.id.ivDrivingLicense))
                        getUserDriver()?.picDriverLicense = imgPath
                    }
                })
            }

        // The car tab can only be reached once the personal tab passes validation, so its fields
        // are already in the driver by then.
        requireView().findViewById<Button>(R.id.btNext).setOnClickListener {
            if (validatePersonalInfo()) {
                showCarTab()
            }
        }

        // Submission needs both tabs valid, but only the car tab is rechecked here; the personal
        // fields were checked on the way in through btNext.
        requireView().findViewById<Button>(R.id.btSubmit).setOnClickListener {
            if (validateCarInfo()) {
                submitRegister()
            }
        }

        //编辑模式添加
        userDriver = getUserDriver()?.clone() as UserDriver?
        val driver = userDriver
        // A driver set through setUserDriver means edit mode and its values fill the views;
        // otherwise a driver with all 21 fields empty starts a fresh registration.
        if (driver != null) {
            fillDriverInfo(driver)
        } else {
            userDriver = UserDriver(
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
            )
        }

        // Every open begins on the personal tab, including in edit mode.
        showPersonalTab()
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
    }

    /**
     * Switches the title to the edit wording and copies each stored value into its view; nothing
     * here changes the driver itself.
     */
    fun fillDriverInfo(userDriver: UserDriver?) {
        if (userDriver == null) return
        requireView().findViewById<CenterToolBar>(R.id.toolBar).apply {
            this.setTitle("司机信息修改")
        }
        requireView().findViewById<EditText>(R.id.etPhone)
            .setText(userDriver?.phone)
        // Province, city and county are joined with single spaces, the same format
        // CityClickListener writes.
        requireView().findViewById<EditText>(R.id.etCity)
            .setText("${userDriver?.province} ${userDriver?.city} ${userDriver?.county}")
        requireView().findViewById<EditText>(R.id.etName)
            .setText(userDriver?.name)
        requireView().findViewById<EditText>(R.id.etIdCard)
            .setText(userDriver?.idCard)
        requireView().findViewById<EditText>(R.id.etDrivingAge)
            .setText(userDriver?.driverYears)
        requireView().findViewById<EditText>(R.id.etDrivingType)
            .setText(userDriver?.driverLicenseType)
        requireView().findViewById<EditText>(R.id.etEmergencyName)
            .setText(userDriver?.emergencyContactName)
        requireView().findViewById<EditText>(R.id.etEmergencyPhone)
            .setText(userDriver?.emergencyContactPhone)
        requireView().findViewById<EditText>(R.id.etPlate)
            .setText(userDriver?.carNumber)
        requireView().findViewById<EditText>(R.id.etVehicleType)
            .setText(userDriver?.carTypeName)
        // Stored picture values go through ensureResourceUrl before Glide loads them, with the
        // same placeholder the pickers use.
        Glide.with(requireView().findViewById<ImageView>(R.id.ivIdCard))
            .load(userDriver?.picIdCard?.ensureResourceUrl())
            .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
            .into(requireView().findViewById<ImageView>(R.id.ivIdCard))
        Glide.with(requireView().findViewById<ImageView>(R.id.ivDrivingLicense))
            .load(userDriver?.picDriverLicense?.ensureResourceUrl())
            .apply(RequestOptions().placeholder(R.drawable.shape_corner_dot))
            .into(requireView().findViewById<ImageView>(R.id.ivDrivingLicense))


    }

    /**
     * Picker results come back through this fragment's onActivityResult and must be forwarded, or
     * the ImagePickCallback handlers never fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Back on the car tab returns to the personal tab and consumes the event; only from the
     * personal tab does back go to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if (requireView().findViewById<ConstraintLayout>(R.id.clCarInfo).visibility == View.VISIBLE) {
            showPersonalTab()
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * The tab header selection and the panel visibility are switched together;
     * onBackPressedSupport relies on clCarInfo's visibility to know which tab is showing.
     */
    fun showPersonalTab() {
        requireView().findViewById<TextView>(R.id.tvPersonalInfo).isSelected = true
        requireView().findViewById<View>(R.id.underLinePersonal).isSelected = true
        requireView().findViewById<TextView>(R.id.tvCarInfo).isSelected = false
        requireView().findViewById<View>(R.id.underLineCar).isSelected = false

        requireView().findViewById<ConstraintLayout>(R.id.clPersonal).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clCarInfo).visibility = View.GONE
    }

    fun showCarTab() {
        requireView().findViewById<TextView>(R.id.tvPersonalInfo).isSelected = false
        requireView().findViewById<View>(R.id.underLinePersonal).isSelected = false
        requireView().findViewById<TextView>(R.id.tvCarInfo).isSelected = true
        requireView().findViewById<View>(R.id.underLineCar).isSelected = true

        requireView().findViewById<ConstraintLayout>(R.id.clPersonal).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clCarInfo).visibility = View.VISIBLE
    }

    /**
     * Checks run in screen order and stop at the first failure with its own toast; the driver is
     * updated only when every check passes.
     */
    fun validatePersonalInfo(): Boolean {
        var phone = requireView().findViewById<EditText>(R.id.etPhone).getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号码")
            return false
        }

        // The code is only checked for form here and never stored in the driver; submitRegister
        // reads it from the field again.
        var phoneCode = requireView().findViewById<EditText>(R.id.etVerifyCode).getTrimmedText()
        if (!phoneCode.isFourCharacters()) {
            showToast("请输入验证码")
            return false
        }

        // City, driving age and license type are checked on the driver rather than on the text
        // fields, because only the pickers set those values.
        var province = getUserDriver()?.province
        var city = getUserDriver()?.city
        var county = getUserDriver()?.county
        if (province.isNullOrEmpty() || city.isNullOrEmpty() || county.isNullOrEmpty()) {
            showToast("请选择城市")
            return false
        }

        var name = requireView().findViewById<EditText>(R.id.etName).getTrimmedText()
        if (name.isEmpty()) {
            showToast("请输入姓名")
            return false
        }

        var idCard = requireView().findViewById<EditText>(R.id.etIdCard).getTrimmedText()
        if (!idCard.isIdCard()) {
            showToast("请输入身份证号码")
            return false
        }

        var age = getUserDriver()?.driverYears
        if (age.isNullOrEmpty()) {
            showToast("请选择驾龄")
            return false
        }

        var drivingType = getUserDriver()?.driverLicenseType
        if (drivingType.isNullOrEmpty()) {
            showToast("请选择驾照类型")
            return false
        }

        var emergencyName = requireView().findViewById<EditText>(R.id.etEmergencyName).getTrimmedText()
        if (emergencyName.isEmpty()) {
            showToast("请输入紧急联系人")
            return false
        }

        var emergencyPhone = requireView().findViewById<EditText>(R.id.etEmergencyPhone).getTrimmedText()
        if (!emergencyPhone.isPhoneNumber()) {
            showToast("请输入紧急联系人电话")
            return false
        }

        // The typed values are committed in one block at the end, so a failed check leaves the
        // driver's earlier text fields unchanged.
        getUserDriver()?.apply {
            this.phone = phone
            this.name = name
            this.idCard = idCard
            this.emergencyContactName = emergencyName
            this.emergencyContactPhone = emergencyPhone
        }

        return true
    }

    /**
     * Same first-failure order as the personal tab: plate, car type code, ID card photo, then
     * license photo.
     */
    fun validateCarInfo(): Boolean {
        var plateNumber = requireView().findViewById<EditText>(R.id.etPlate).getTrimmedText()
        if (plateNumber.isEmpty()) {
            showToast("请输入车牌号")
            return false
        }

        // Only carTypeDm is checked; a new form starts it empty. VehicleTypeClickListener sets it
        // together with carTypeName.
        if (getUserDriver()?.carTypeDm.isNullOrEmpty()) {
            showToast("请选择车辆类型")
            return false
        }

        // These paths may be local files from the picker or stored values from edit mode; either
        // passes here as long as it is not empty.
        var idCardPic = getUserDriver()?.picIdCard
        if (idCardPic.isNullOrEmpty()) {
            showToast("请选择手持身份证照片")
            return false
        }

        var drivingLicense = getUserDriver()?.picDriverLicense
        if (drivingLicense.isNullOrEmpty()) {
            showToast("请选择驾驶证照片")
            return false
        }

        // The plate is written only after every car check passes.
        getUserDriver()?.carNumber = plateNumber

        return true
    }

    /**
     * Builds one Observable chain: optional uploads, then the register call, then a refresh of
     * user details and a pop back on success.
     */
    fun submitRegister() {
        var idCardPic = getUserDriver()?.picIdCard
        var drivingLicense = getUserDriver()?.picDriverLicense

        var uploads = arrayListOf<Observable<out Any>>()

        // Local files still need uploading before the registration request
        if (idCardPic != null && idCardPic.isFileExists()) {
            var file = File(idCardPic)
            // The map runs on the upload response; a success replaces the local path in the driver
            // with the server path from getPath.
            var idCardPicResp = (RepositoryHolder.getRepository2() as Api).fileUpload(file)
                .map {
                    if (it.isSuccess()) {
                        getUserDriver()?.picIdCard = it.getPath()
                    } else {
                        // Exceptions.propagate throws the IllegalStateException, so the stream
                        // errors out and no register request is sent.
                        Exceptions.propagate(IllegalStateException("上传身份证照片失败"))
                    }
                    return@map it
                }
            uploads.add(idCardPicResp)
        }

        if (drivingLicense != null && drivingLicense.isFileExists()) {
            var file = File(drivingLicense)
            var drivingLicenseResp = (RepositoryHolder.getRepository2() as Api).fileUpload(file)
                .map {
                    if (it.isSuccess()) {
                        getUserDriver()?.picDriverLicense = it.getPath()
                    } else {
                        Exceptions.propagate(IllegalStateException("上传驾驶证照片失败"))
                    }
                    return@map it
                }
            uploads.add(drivingLicenseResp)
        }

        var verifyCode = requireView().findViewById<EditText>(R.id.etVerifyCode).getTrimmedText()
        // With no local files, for example both photos kept from edit mode, the register request
        // goes out directly.
        val observable = if (uploads.isEmpty()) {
            // The request is built by serializing the driver to JSON and reading it back as
            // UserDriverRegsiterReq, so fields carry over by name, and verifyCode is then set on
            // top.
            var req = getUserDriver()?.toJson()?.fromJson<UserDriverRegsiterReq>(
                object : TypeToken<UserDriverRegsiterReq>() {}.type
            )
            req?.verifyCode = verifyCode
            (RepositoryHolder.getRepository2() as Api).userDriverRegister(req!!)
        } else {
            // zip waits until every queued upload has emitted once; with two photos it fires after
            // both succeed, and any failing upload ends the chain before flatMap.
            Observable.zip(uploads, object : Function<Array<Any>, Array<Any>> {
                override fun apply(t: Array<Any>): Array<Any> {
                    return t
                }
            }).flatMap {
                // The request is built inside flatMap on purpose: by then the upload maps have
                // written server paths into the driver, so the JSON carries them instead of local
                // file paths.
                var req = getUserDriver()?.toJson()?.fromJson<UserDriverRegsiterReq>(
                    object : TypeToken<UserDriverRegsiterReq>() {}.type
                )
                req?.verifyCode = verifyCode
                (RepositoryHolder.getRepository2() as Api).userDriverRegister(req!!)
            }
        }
        // bindUntilDestroyView ties the chain to the view, and CallbackObserver is given this
        // fragment for its shared response handling.
        observable.subscribe(
            bindUntilDestroyView(), object : CallbackObserver<UserDriverRegsiterResp>(this) {
                override fun onNext(t: UserDriverRegsiterResp) {
                    super.onNext(t)
                    (RepositoryHolder.getRepository2() as Api).queryUserDetail().subscribe(lifecycle = null)
                    popChild()
                    showToast("提交成功")
                }
            }
        )
    }

    /**
     * The phone is rechecked here because the button works before the personal tab is validated.
     */
    fun sendVerifyCode() {
        val phone = requireView().findViewById<EditText>(R.id.etPhone).getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }
        (RepositoryHolder.getRepository2() as Api).smsVerifyCode(SmsVerifyCodeReq(phone)).subscribe(
            bindUntilDestroyView(),
            object : CallbackObserver<BaseResp>(this@DriverRegisterFragment) {
                override fun onNext(t: BaseResp) {
                    super.onNext(t)
                    showToast("验证码已发送至$phone")
                    // Gets 60 ticks spaced 1000 ms apart; the button stays disabled while the
                    // label shows the count, then is re-enabled with the retry text, and
                    // bindUntilDestroyView stops it along with the view.
                    countdown(
                        period = 1000,
                        count = 60,
                        onStart = {
                            requireView().findViewById<TextView>(R.id.tvGetVerifyCode)
                                .isEnabled = false
                        },
                        onTick = { sec ->
                            requireView().findViewById<TextView>(R.id.tvGetVerifyCode).text =
                                "获取验证码(${(sec)}S)"
                        },
                        onFinish = {
                            requireView().findViewById<TextView>(R.id.tvGetVerifyCode)
                                .apply {
                                    isEnabled = true
                                    text = "重新获取验证码"
                                }
                        },
                        transformer = bindUntilDestroyView()
                    )
                }
            }
        )
    }

    /**
     * Each level's areaname goes into the text, joined by spaces, and into the matching driver
     * field that validatePersonalInfo checks.
     */
    private inner class CityClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            showAreaPicker(
                context!!,
                onSelected = { province, city, county ->
                    requireView().findViewById<EditText>(R.id.etCity)
                        .setText("${province?.data?.areaname} ${city?.data?.areaname} ${county?.data?.areaname}")
                    getUserDriver()?.province = province?.data?.areaname
                    getUserDriver()?.city = city?.data?.areaname
                    getUserDriver()?.county = county?.data?.areaname
                }
            )
        }
    }

    /**
     * The current text is passed as the preselected option, and the choice is stored trimmed, so a
     * blank field opens with nothing preselected.
     */
    private inner class DrivingAgeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            showOptionPicker(
                context!!,
                arrayListOf("0-3年", "3-5年", "5-10年", "10年以上"),
                requireView().findViewById<EditText>(R.id.etDrivingAge).text.trim().toString(),
                onSelected = { data, _ ->
                    requireView().findViewById<EditText>(R.id.etDrivingAge).setText(data)
                    getUserDriver()?.driverYears = data.toString().trim()
                }
            )
        }
    }

    /**
     * Same pattern as the driving age picker, over a fixed list of license classes.
     */
    private inner class DrivingTypeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            showOptionPicker(
                context!!,
                arrayListOf("A1", "A2", "A3", "B1", "B2", "C1", "C2", "其他"),
                requireView().findViewById<EditText>(R.id.etDrivingType).text.trim().toString(),
                onSelected = { data, _ ->
                    requireView().findViewById<EditText>(R.id.etDrivingType).setText(data)
                    getUserDriver()?.driverLicenseType = data.toString().trim()
                }
            )
        }
    }

    /**
     * Name and code are stored together; the name is shown, and the code is what validateCarInfo
     * checks.
     */
    private inner class VehicleTypeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            showCarTypePicker(context!!, onSelected = {
                requireView().findViewById<EditText>(R.id.etVehicleType).setText(it.carType)
                getUserDriver()?.carTypeName = it.carType
                getUserDriver()?.carTypeDm = it.carTypeDm
            })
        }
    }

}
