/*
 * Turns each emitted UserDetail into the click behaviour of three home-screen entries: shop,
 * driver and rider. For each role the audit status picks one of four actions: an in-review tip
 * dialog, opening the role's own fragment once approved, a failure dialog whose callback opens the
 * registration form filled with the rejected record, or a blank registration form for anything
 * else. HomeFragment registers it against the user-detail LiveData, and every emission calls
 * setOnClickListener again, replacing the listeners bound by the previous one. Views are found
 * through homeFragment.requireView(), so a change must arrive while the fragment's view exists.
 */
package com.cloud.anybuy.v2.ui.main.home

import android.arch.lifecycle.Observer
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.UserDetail
import com.cloud.anybuy.v2.ui.business.BusinessFragment
import com.cloud.anybuy.v2.ui.business.BusinessRegisterFragment
import com.cloud.anybuy.v2.ui.driver.DriverFragment
import com.cloud.anybuy.v2.ui.driver.DriverRegisterFragment
import com.cloud.anybuy.v2.ui.rider.RiderFragment
import com.cloud.anybuy.v2.ui.rider.RiderRegisterFragment
import com.cloud.anybuy.v2.ui.widget.showTipDialog

/**
 * The fragment is held only to find its views, build dialogs from its context and navigate with
 * its startFragment.
 */
class AuthStatusObserver(private val homeFragment: HomeFragment) : Observer<UserDetail> {
    /**
     * detail may be null; every role then falls into its unregistered branch, so all three entries
     * open blank registration forms.
     */
    override fun onChanged(detail: UserDetail?) {
        homeFragment.requireView().findViewById<TextView>(R.id.tvShop).run {
            // The seller status is matched as Int values, while the driver and rider statuses
            // below are matched as strings; a missing seller record gives null and lands in else,
            // so userSeller == null opens an empty BusinessRegisterFragment.
            when (detail?.userSeller?.auditStatus) {
                0 -> {//申请中
                    text = ""
                    setOnClickListener {
                        showTipDialog(
                            homeFragment.context!!,
                            R.mipmap.ic_authing,
                            "",
                            ""
                        )
                    }
                }
                1 -> {//通过
                    text = ""
                    setOnClickListener {
                        homeFragment.startFragment(BusinessFragment())
                    }
                }
                2 -> {//失败
                    text = ""
                    setOnClickListener {
                        showTipDialog(
                            homeFragment.context!!,
                            R.mipmap.ic_auth_failed,
                            "",
                            ""
                        ) {
                            // The rejected seller record is passed to the form through its seller
                            // property inside the callback given to showTipDialog.
                            homeFragment.startFragment(BusinessRegisterFragment().also {
                                it.seller = (
                                    detail?.userSeller
                                )
                            })
                        }
                    }
                }
                else -> {
                    text = ""
                    setOnClickListener {
                        homeFragment.startFragment(BusinessRegisterFragment())
                    }
                }
            }
        }

        // apply returns its non-null receiver, so the elvis branch below runs only when detail or
        // userDriver is null; inside this block auditStatus is the driver record's field.
        detail?.userDriver?.apply {
            homeFragment.requireView().findViewById<TextView>(R.id.tvDriver).run {
                // Only the strings "0", "1" and "2" have their own branch; any other value,
                // including null, opens a blank DriverRegisterFragment.
                when (auditStatus) {
                    "0" -> {//申请中
                        text = ""
                        setOnClickListener {
                            showTipDialog(
                                homeFragment.context!!,
                                R.mipmap.ic_authing,
                                "",
                                ""
                            )
                        }
                    }
                    "1" -> {//通过
                        text = ""
                        setOnClickListener {
                            homeFragment.startFragment(DriverFragment())
                        }
                    }
                    "2" -> {//失败
                        text = ""
                        setOnClickListener {
                            showTipDialog(
                                homeFragment.context!!,
                                R.mipmap.ic_auth_failed,
                                "",
                                ""
                            ) {
                                // detail?.userDriver here is the same record that apply received,
                                // handed to the form through setUserDriver.
                                homeFragment.startFragment(DriverRegisterFragment().also { it.setUserDriver(detail?.userDriver) })
                            }
                        }
                    }
                    else -> {
                        text = ""
                        setOnClickListener {
                            homeFragment.startFragment(DriverRegisterFragment())
                        }
                    }
                }

            }
        } ?: run {
            // With no driver record the entry behaves like an unknown status and opens an empty
            // registration form.
            homeFragment.requireView().findViewById<TextView>(R.id.tvDriver).run {
                text = ""
                setOnClickListener {
                    homeFragment.startFragment(DriverRegisterFragment())
                }
            }
        }

        // Same pattern as the driver block: the elvis branch runs only when detail or userRider is
        // null.
        detail?.userRider?.apply {
            homeFragment.requireView().findViewById<TextView>(R.id.tvRider).run {
                when (auditStatus) {
                    "0" -> {//申请中
                        text = ""
                        setOnClickListener {
                            showTipDialog(
                                homeFragment.context!!,
                                R.mipmap.ic_authing,
                                "",
                                ""
                            )
                        }
                    }
                    "1" -> {//通过
                        text = ""
                        setOnClickListener {
                            homeFragment.startFragment(RiderFragment())
                        }
                    }
                    "2" -> {//失败
                        text = ""
                        setOnClickListener {
                            showTipDialog(
                                homeFragment.context!!,
                                R.mipmap.ic_auth_failed,
                                "",
                                ""
                            ) {
                                // Inside run the receiver is the TextView, so this@apply is needed
                                // to reach the rider record given to the form.
                                homeFragment.startFragment(RiderRegisterFragment().also { it.rider = this@apply })
                            }
                        }
                    }
                    else -> {
                        text = ""
                        setOnClickListener {
                            homeFragment.startFragment(RiderRegisterFragment())
                        }
                    }
                }

            }
        } ?: run {
            // With no rider record the entry opens an empty RiderRegisterFragment.
            homeFragment.requireView().findViewById<TextView>(R.id.tvRider).run {
                text = ""
                setOnClickListener {
                    homeFragment.startFragment(RiderRegisterFragment())
                }
            }
        }

    }


}
