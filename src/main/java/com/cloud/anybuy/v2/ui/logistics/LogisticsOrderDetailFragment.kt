/*
 * Shows one logistics order's details. If an order object is already held, it is rendered
 * directly. Otherwise the order is fetched by id and rendered when the response arrives. Rendering
 * fills the text fields and starts a driver or rider lookup that reveals the courier panel
 * asynchronously. It also sets the pay button's visibility from a flag that the caller controls.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.LogisticsOrder
import com.cloud.anybuy.v2.repository.api.LogisticsOrderListReq
import com.cloud.anybuy.v2.repository.api.LogisticsOrderListResp
import com.cloud.anybuy.v2.repository.api.LogisticsStatus
import com.cloud.anybuy.v2.repository.api.UserDriverInfoResp
import com.cloud.anybuy.v2.repository.api.UserRiderInfoResp
import com.cloud.anybuy.v2.repository.api.orderLogisticsList
import com.cloud.anybuy.v2.repository.api.userDriverInfo
import com.cloud.anybuy.v2.repository.api.userRiderInfo
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.arch.ui.widget.NoPaddingTextView

class LogisticsOrderDetailFragment : BaseFragmentV2() {
    private var order: LogisticsOrder? = null
    /**
     * This id is only used when no order object is held. A null id shows an error toast instead of
     * loading.
     */
    var orderId: String? = null
    /**
     * This flag is read inside showOrder, so it must be set before the order is rendered to take
     * effect.
     */
    var showPayButton = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_order_detail, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar)
                .setTitle("物流订单详情")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // The fields are copied to locals so that the null checks smart-cast on these mutable
        // properties.
        val order = this.order
        val orderId = this.orderId
        if (order != null) {
            showOrder(order)
        } else {
            loadOrder(orderId)
        }
    }

    /**
     * The list endpoint is reused as a single-order lookup: page 1, limit 1, filtered by the id,
     * and the first entry is shown.
     */
    fun loadOrder(orderId: String?) {
        when (orderId) {
            null -> showToast("订单信息错误")
            else -> RepositoryHolder.getRepository2().orderLogisticsList(
                    LogisticsOrderListReq(page = 1, limit = 1, orderId = orderId)).subscribe(bindUntilDestroyView(), object : CallbackObserver<LogisticsOrderListResp>(this) {
                override fun onNext(t: LogisticsOrderListResp) {
                    super.onNext(t)
                    // A null or empty data list gives null here, which leads to the failure toast
                    // instead of an index exception.
                    val order = t.data?.getOrNull(0)
                    if (order != null) {
                        showOrder(order)
                    } else {
                        showToast("获取物流订单信息失败")
                    }
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    fun showOrder(data: LogisticsOrder) {
        requireView().findViewById<NoPaddingTextView>(R.id.tvLogisticsOrderId).text = "物流编号：${data.id}"
        requireView().findViewById<NoPaddingTextView>(R.id.tvCreateTime).text = "下单时间：${data.createTime}"
        // The status code is matched against LogisticsStatus.value. An unknown or null code leaves
        // the label empty.
        val status = LogisticsStatus.values().firstOrNull { it.value == data.status }?.desc ?: ""
        requireView().findViewById<NoPaddingTextView>(R.id.tvState).text = status
        // The driver takes precedence: if both driverId and riderId are set, only the driver
        // lookup runs.
        if (data.driverId != null) {
            RepositoryHolder.getRepository2().userDriverInfo(data.driverId.orEmpty()).subscribe(bindUntilDestroyView(), object : CallbackObserver<UserDriverInfoResp>(this@LogisticsOrderDetailFragment) {
                override fun onNext(t: UserDriverInfoResp) {
                    super.onNext(t)
                    // The courier panel becomes visible only after the lookup succeeds. If the
                    // lookup fails, the panel keeps whatever visibility it had before.
                    requireView().findViewById<RelativeLayout>(R.id.rlRider).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvRiderName).text = "司机-" + t.data?.name.orEmpty()
                    requireView().findViewById<TextView>(R.id.tvCarType).text = t.data?.carTypeName.orEmpty() + "  " + t.data?.carNumber.orEmpty()
                }
            })
        } else if (data.riderId != null) {
            RepositoryHolder.getRepository2().userRiderInfo(data.riderId.orEmpty()).subscribe(bindUntilDestroyView(), object : CallbackObserver<UserRiderInfoResp>(this@LogisticsOrderDetailFragment) {
                override fun onNext(t: UserRiderInfoResp) {
                    super.onNext(t)
                    requireView().findViewById<RelativeLayout>(R.id.rlRider).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvRiderName).text = "骑手-" + t.data?.name.orEmpty()
                    requireView().findViewById<TextView>(R.id.tvCarType).text = t.data?.carNumber.orEmpty()
                }
            })
        } else {
            // This is the only branch that hides the panel immediately, because there is no
            // courier to look up.
            requireView().findViewById<RelativeLayout>(R.id.rlRider).visibility = View.GONE
        }
        requireView().findViewById<NoPaddingTextView>(R.id.tvTimeAppointment).text = "预约时间:   ${data.appointmentTime.orEmpty()}"
        requireView().findViewById<NoPaddingTextView>(R.id.tvAddressStart).text = "${data.senderAddress}"
        requireView().findViewById<NoPaddingTextView>(R.id.tvAddressEnd).text = "${data.addresseeAddress}"
        // Each call to showOrder replaces the previous click listener, so reloading an order does
        // not stack handlers.
        requireView().findViewById<NoPaddingTextView>(R.id.tvChargingRules).setOnClickListener {
            val fragment = ChargingRuleFragment()
            startFragment(fragment)
        }
        requireView().findViewById<NoPaddingTextView>(R.id.tvPrice).text = "共计金额:  ¥${data.amount}元"
        // The remark is display-only here, so the field is disabled before its text is set.
        requireView().findViewById<EditText>(R.id.etNote).isEnabled = false
        requireView().findViewById<EditText>(R.id.etNote).setText(data.remark.orEmpty())
        // The visibility is set explicitly in both branches, so a re-render with a changed flag
        // updates the button.
        if (!showPayButton) {
            requireView().findViewById<Button>(R.id.btPay).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.btPay).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
