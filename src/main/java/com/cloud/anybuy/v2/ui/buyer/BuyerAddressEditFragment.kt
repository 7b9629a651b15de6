/*
 * One screen both adds and edits a buyer address. If the host sets address before the view is
 * created, the screen edits a copy of it; otherwise it starts from a blank address. The map picker
 * writes the area and coordinates straight into address. Name, phone, detail and the default flag
 * are read from the views only when the toolbar save item is tapped. saveAddress checks those
 * fields and writes them into address, then addAddress or editAddress sends it through
 * userAddressSaveOrUpdate. On success the screen is popped and the matching listener receives the
 * address that the server returned.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.throttleFirst2
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.common.extensions.isPhoneNumber
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Address
import com.cloud.anybuy.v2.repository.api.AddressSaveOrUpdateResp
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.userAddressSaveOrUpdate
import com.cloud.anybuy.v2.ui.widget.IosSwitch
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.arch.ui.widget.CenterToolBar
import com.elbelio.baidu.AddressReceiver
import com.elbelio.baidu.MapPickerFragment
import com.elbelio.baidu.PoiAddress

class BuyerAddressEditFragment : BaseFragmentV2() {

    /**
     * The theme is set at construction, before any lifecycle callback runs.
     */
    init {
        configureStyle { themeResId = R.style.AppThemeV2_Light }
    }

    /**
     * A non-null value before onViewCreated switches the screen to edit mode; there it is replaced
     * by a copy, and from then on it is the object that the picker and saveAddress change.
     */
    var address: Address? = null
    /**
     * Called with the response's data only after popChild, so the listener runs once this screen
     * has already been popped.
     */
    var addSuccessListener: ((Address) -> Unit)? = null
    var editSuccessListener: ((Address) -> Unit)? = null
    private var menuItem: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buyer_fragment_address_edit, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        requireView().findViewById<CenterToolBar>(R.id.toolBar).apply {
            setNavigationOnClickListener { activity?.onBackPressed() }
            inflateMenu(R.menu.menu_buyer_address_edit)
            menuItem = menu?.findItem(R.id.menu_buyer_address_edit)

            // The mode is decided once, here: both the title and the menu listener depend on
            // whether an address was supplied.
            if (address != null) {
                setTitle("编辑地址")

                // copy一份，后续如果取消的话，数据不会污染
                address = address?.copy()

                setOnMenuItemClickListener(EditMenuClickListener(this@BuyerAddressEditFragment))
            } else {
                setTitle("添加新地址")

                // A blank address whose area, name, phone, detail and flag are filled in later by
                // the picker and by saveAddress.
                address = Address(null, "0", "", "", "", "", "", "", "Y", null)

                setOnMenuItemClickListener(AddMenuClickListener(this@BuyerAddressEditFragment))
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlArea).setOnClickListener {
            val fragment = MapPickerFragment()
            fragment.setListener(object : AddressReceiver {
                override fun onReceive(poi: PoiAddress?) {
                    val provinceName = poi?.province.orEmpty()
                    val cityName = poi?.city.orEmpty()
                    // The county joins the district and the POI name with a space, for example "A"
                    // and "B" give "A B"; because of that space it is never empty, even when both
                    // parts are missing.
                    val countyName = poi?.district.orEmpty() + " " + poi?.name.orEmpty()
                    // Missing coordinates become 0.0, which is stored as the string "0.0".
                    val latitude = poi?.latitude ?: 0.0
                    val longitude = poi?.longitude ?: 0.0
                    address?.let {

                        it.province = provinceName
                        it.city = cityName
                        it.county = countyName
                        it.latitude = latitude.toString()
                        it.longitude = longitude.toString()

                    }
                    // The label is set from the picked values in the same "province city county"
                    // form used when the screen opens.
                    requireView().findViewById<TextView>(R.id.tvArea).text = "${provinceName} ${cityName} ${countyName}"
                }

            })
            startFragment(fragment)
        }

        requireView().findViewById<EditText>(R.id.etName).setText(address?.name)
        requireView().findViewById<EditText>(R.id.etPhone).setText(address?.phone)
        // Shows the loaded area in the same space-joined form that the picker writes.
        requireView().findViewById<TextView>(R.id.tvArea).setText("${address?.province} ${address?.city} ${address?.county}")
        requireView().findViewById<EditText>(R.id.etAddress).setText(address?.addressDetail)


        requireView().findViewById<IosSwitch>(R.id.cbDefault).apply {
            setChecked(address?.isDefault == "Y")
        }
    }

    /**
     * addAddress and editAddress differ only in their toast text and in which listener they call.
     */
    fun addAddress() {
        saveAddress {
            val userId = RepositoryHolder.getRepository2().getUserDetail().value?.user?.id
            // The user id is only checked for presence; when it is null the request is not sent
            // and the user sees an error toast.
            if (userId == null) {
                showToast("账号信息错误")
            } else RepositoryHolder.getRepository2().userAddressSaveOrUpdate(it).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<AddressSaveOrUpdateResp>(this) {
                    override fun onNext(t: AddressSaveOrUpdateResp) {
                        super.onNext(t)
                        showToast("添加地址成功")
                        popChild()
                        addSuccessListener?.invoke(t.data)
                    }
                }
            )
        }

    }

    fun editAddress() {
        saveAddress {
            val userId = RepositoryHolder.getRepository2().getUserDetail().value?.user?.id
            if (userId == null) {
                showToast("账号信息错误")
            } else RepositoryHolder.getRepository2().userAddressSaveOrUpdate(it).subscribe(
                bindUntilDestroyView(),
                object : CallbackObserver<AddressSaveOrUpdateResp>(this) {
                    override fun onNext(t: AddressSaveOrUpdateResp) {
                        super.onNext(t)
                        showToast("地址修改成功")
                        popChild()
                        editSuccessListener?.invoke(t.data)
                    }
                }
            )
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast; address gets the form
     * values only when every check passes.
     */
    fun saveAddress(listener: ((Address) -> Unit)?) {
        val name = requireView().findViewById<EditText>(R.id.etName).getTrimmedText()
        if (name.isNullOrEmpty()) {
            showToast("请输入收货人")
            return
        }
        val phone = requireView().findViewById<EditText>(R.id.etPhone).getTrimmedText()
        // Any input that isPhoneNumber rejects, including an empty one, stops the save here.
        if (!phone.isPhoneNumber()) {
            showToast("请输入手机号码")
            return
        }
        // The area is taken from address rather than from the views, so only a loaded address or
        // the map picker can satisfy this check.
        val provinceName = address?.province
        val cityName = address?.city
        val countyName = address?.county
        if (provinceName.isNullOrEmpty() || cityName.isNullOrEmpty() || countyName.isNullOrEmpty()) {
            showToast("请选择所在地区")
            return
        }
        val detailAddress = requireView().findViewById<EditText>(R.id.etAddress).getTrimmedText()
        if (detailAddress.isNullOrEmpty()) {
            showToast("请输入详细地址")
            return
        }
        // The switch state is stored as "Y" or "N", the same values the adapter tests when it
        // marks the default.
        val defaultAddress = if (requireView().findViewById<IosSwitch>(R.id.cbDefault).isChecked) "Y" else "N"

        // In edit mode this changes the copy made in onViewCreated, so the host's original object
        // stays as it was unless the host replaces it from editSuccessListener.
        address?.also {
            it.name = name
            it.phone = phone
            it.addressDetail = detailAddress
            it.isDefault = defaultAddress
            listener?.invoke(it)
        }
    }

    /**
     * Save taps go through throttleFirst2 with the key "editAddress"; any other menu item returns
     * false and is left unhandled.
     */
    private class EditMenuClickListener(val fragment: BuyerAddressEditFragment) : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.menu_buyer_address_edit -> {
                    throttleFirst2("editAddress") {
                        fragment.editAddress()
                    }
                    return true
                }
                else -> return false
            }
        }

    }

    /**
     * Same as the edit listener, but under the key "addAddress" and calling addAddress.
     */
    private class AddMenuClickListener(val fragment: BuyerAddressEditFragment) : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.menu_buyer_address_edit -> {
                    throttleFirst2("addAddress") {
                        fragment.addAddress()
                    }
                    return true
                }
                else -> return false
            }
        }

    }


}
