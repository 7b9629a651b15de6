/*
 * Driver home screen: four throttled entries open the appointment, grab, order list and
 * driver-info editing screens. The user detail LiveData is observed, so the driver's name and car
 * are shown again whenever it changes.
 */
package com.cloud.anybuy.v2.ui.driver

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.repository.api.UserDetail
import com.cloud.anybuy.v2.repository.api.UserDriver
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.common.extensions.setThrottledClickListener
import kotlinx.android.synthetic.main.driver_fragment_home.*

/**
 * 我是司机
 */
class DriverFragment : BaseFragmentV2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.driver_fragment_home, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.title = "我是司机"
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }

        tvAppointment.setThrottledClickListener { openAppointment() }
        tvGrab.setThrottledClickListener { openGrab() }
        tvOrderList.setThrottledClickListener { openOrderList() }
        tvModifyInfo.setThrottledClickListener { openModifyInfo() }

        // Observed with the fragment as lifecycle owner; each emitted detail, including null, is
        // passed on to showDriverInfo.
        RepositoryHolder.getRepository2().getUserDetail().observe(this, Observer<UserDetail> { detail ->
            showDriverInfo(detail?.userDriver)
        })
    }

    fun openAppointment() {
        startFragment(DriverAppointmentFragment())
    }

    fun openGrab() {
        startFragment(DriverGrabFragment())
    }

    fun openOrderList() {
        startFragment(DriverLogisticsOrderFragment())
    }

    fun openModifyInfo() {
        // The editor receives the userDriver snapshot current at click time, which may be null if
        // user detail has not loaded.
        startFragment(DriverRegisterFragment().apply {
            setUserDriver(RepositoryHolder.getRepository2().getUserDetail().value?.userDriver)
        })
    }

    fun showDriverInfo(driver: UserDriver?) {
        // The panel is shown even when driver is null; each missing field is passed through
        // orEmpty.
        rlRider.visibility = View.VISIBLE
        tvRiderName.text = "司机-${driver?.name.orEmpty()}"
        // Car type and car number are joined by two spaces.
        tvCarType.text = "${driver?.carTypeName.orEmpty()}  ${driver?.carNumber.orEmpty()}"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
