/*
 * Shows the rider's home screen. Four throttled buttons each push a child screen through
 * startFragment. The rider panel is filled from the user-detail LiveData of the shared repository,
 * which is observed for as long as this fragment lives. The register screen gets the rider
 * straight from that same LiveData's current value at click time, so it only sees data the
 * observer could already have shown.
 */
package com.cloud.anybuy.v2.ui.rider

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.repository.api.UserRider
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.common.extensions.setThrottledClickListener
import kotlinx.android.synthetic.main.driver_fragment_home.*

class RiderFragment : BaseFragmentV2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.driver_fragment_home, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setTitle("我是骑手")
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        tvAppointment.setThrottledClickListener(listener = {
            openAppointment()
        })

        tvGrab.setThrottledClickListener(listener = {
            openGrab()
        })
        tvOrderList.setThrottledClickListener(listener = {
            openLogisticsOrders()
        })
        tvModifyInfo.setThrottledClickListener(listener = {
            openRegister()
        })
        // The observer is tied to this fragment's lifecycle, so it stops delivering once the
        // fragment is destroyed. A null detail or a null userRider still reaches showRiderInfo as
        // a null rider.
        RepositoryHolder.getRepository2().getUserDetail().observe(this, Observer {
            showRiderInfo(it?.userRider)
        })
    }


    fun openAppointment() {
        startFragment(RiderAppointmentFragment())
    }

    fun openGrab() {
        startFragment(RiderGrabFragment())
    }

    fun openLogisticsOrders() {
        startFragment(RiderLogisticsOrderFragment())
    }

    fun openRegister() {
        val fragment = RiderRegisterFragment()
        // This reads the cached value synchronously. If no user detail has arrived yet, it is null
        // and the register screen opens with a null rider.
        val userDetail = RepositoryHolder.getRepository2().getUserDetail().value
        fragment.rider = userDetail?.userRider
        startFragment(fragment)
    }

    fun showRiderInfo(rider: UserRider?) {
        // The panel is made visible even for a null rider. orEmpty then leaves only the name
        // prefix and an empty car text.
        rlRider.visibility= View.VISIBLE
        tvRiderName.text="骑手-"+rider?.name.orEmpty()
        tvCarType.text=rider?.carNumber.orEmpty()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
