/*
 * Shows the order confirmation screen: a list of the chosen goods with a note box as its footer,
 * the item count, postage and total, the delivery address, and a submit button. `goods` and
 * `address` must be set before the view is created, because onViewCreated reads them once to fill
 * the list and the totals. Submitting first creates an order and starts payment, then caches the
 * returned order in `order`. A later submit pays that order's trade number instead of creating
 * another one. Picking a different address or editing the note clears the cache.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.postDelayed
import com.jallalor.arch.common.extensions.showToast
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.repository.api.Address
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.OrderNewReq
import com.cloud.anybuy.v2.repository.api.fullAddress
import com.cloud.anybuy.v2.repository.api.highestPostage
import com.cloud.anybuy.v2.repository.api.totalAll
import com.cloud.anybuy.v2.util.createOrderAndPay
import com.cloud.anybuy.v2.util.payByTradeNumber
import com.jallalor.arch.common.extensions.addOnTextChanged
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import java.math.BigDecimal
import java.math.RoundingMode

class BuyerOrderConfirmFragment : BaseFragmentV2() {
    lateinit var adapter: BuyerOrderConfirmAdapter
    /**
     * Null means no address has been chosen yet, and submitOrder then stops with a toast. The
     * address picker callback replaces this value.
     */
    var address: Address? = null
    /**
     * Read only in onViewCreated and submitOrder, so assigning it after the view exists does not
     * refresh the list or totals. Null or empty blocks submitting.
     */
    var goods: List<Good>? = null
    /**
     * The order created by the last submit. It lets a retry after an unfinished payment reuse the
     * same trade number. It is reset to null whenever the address id changes or the note text
     * changes.
     */
    var order: Order? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.buyer_fragment_order_confirm, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CenterToolBar>(R.id.toolBar).title = "确认订单"
        view.findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        adapter = BuyerOrderConfirmAdapter(context!!)
        // The note input lives in a footer row, so it scrolls with the goods. The view is kept in
        // a local because the note listener and the submit click both look up etNote inside it.
        val footer = layoutInflater.inflate(R.layout.buyer_view_order_confirm_note, null, false)
        adapter.apply {
            // The provider hands back this one prebuilt view instance, so the typed note stays in
            // it.
            addFooter(
                FooterViewProvider(
                    footer
                )
            )
        }
        view.findViewById<EasyRecyclerView>(R.id.recycler)
            .apply {
                layoutManager = LinearLayoutManager(context!!)
                adapter = this@BuyerOrderConfirmFragment.adapter
            }
        // Rows are added only when goods is non-null. clear() comes first so the goods are never
        // appended to existing rows.
        goods?.let {
            adapter.apply {
                clear()
                addAll(it)
            }
        }
        //更新合计，运费
        val transport = goods?.let {
            it.highestPostage()
        } ?: BigDecimal("0.00")
        val totalPrice = goods?.let {
            it.totalAll()
        } ?: BigDecimal("0.00")
        // Both amounts are rounded to two decimals with HALF_UP, e.g. 12.345 shows as 12.35. With
        // no goods the label reads 0 items and postage ¥0.00.
        view.findViewById<TextView>(R.id.labelTotal).apply {
            text =
                "共${goods?.size ?: 0}件商品 邮费:¥${
                transport.setScale(
                    2,
                    RoundingMode.HALF_UP
                )
                } 合计:"
        }
        (view.findViewById<TextView>(R.id.tvTotal)).apply {
            text = "¥${
            totalPrice.setScale(2,
                RoundingMode.HALF_UP)
            }"
        }
        //点击"选择收货地址"
        view.findViewById<TextView>(R.id.tvChangeAddress)
            .setOnClickListener {
                //打开地址列表
                BuyerAddressFragment()
                    .apply {
                        // The cached order is dropped when the picked address has a different id,
                        // because it was built for the old address. Re-picking the same id keeps
                        // it. When no address was set before, null != it.id holds for any non-null
                        // id, so the cache is cleared.
                        onAddressSelected = {
                            if (this@BuyerOrderConfirmFragment.address?.id != it.id) {
                                this@BuyerOrderConfirmFragment.order = null
                            }
                            this@BuyerOrderConfirmFragment.address = it
                            updateAddressView(it)
                        }
                    }
                    .also {
                        startFragment(it)
                    }
            }
        //备注信息改变，就清空订单
        footer.findViewById<EditText>(R.id.etNote).apply {
            // Any edit to the note invalidates the cached order, so the next submit builds a new
            // request that carries the new note.
            addOnTextChanged { _: CharSequence, _: Int, _: Int, _: Int ->
                order = null
            }
        }
        //显示当前收货地址
        updateAddressView(address)
        //提交订单
        view.findViewById<Button>(R.id.btSubmit).apply {
            setOnClickListener {
                submitOrder(footer.findViewById<EditText>(R.id.etNote).getTrimmedText())
            }
        }
    }

    /**
     * Reads the fragment's view with !!, so it must only run while the view exists. With a null
     * address, the contact and address rows are hidden and the button offers to add an address.
     */
    fun updateAddressView(address: Address?) {
        val tvBuyerName = view!!.findViewById<TextView>(R.id.tvBuyerName)
        val tvPhone = view!!.findViewById<TextView>(R.id.tvPhone)
        val tvAddress = view!!.findViewById<TextView>(R.id.tvAddress)
        val divider1 = view!!.findViewById<View>(R.id.divder1)
        val tvChangeAddress = view!!.findViewById<TextView>(R.id.tvChangeAddress)
        if (address != null) {
            tvBuyerName.visibility = View.VISIBLE
            tvBuyerName.text = address.name
            tvPhone.visibility = View.VISIBLE
            tvPhone.text = address.phone
            tvAddress.visibility = View.VISIBLE
            divider1.visibility = View.VISIBLE
            tvAddress.text = "收货地址: " + address.fullAddress()
            tvChangeAddress.text = "修改收货地址"
        } else {
            tvBuyerName.visibility = View.GONE
            tvPhone.visibility = View.GONE
            tvAddress.visibility = View.GONE
            divider1.visibility = View.GONE
            tvChangeAddress.text = "添加收货地址"
        }
    }

    /**
     * Checks, in order, the address, the goods and the logged-in user id. Each failure shows a
     * toast and returns without any network call.
     */
    fun submitOrder(note: String) {
        if (address == null) {
            showToast("请选择收货地址")
            return
        }
        if (goods.isNullOrEmpty()) {
            showToast("请选择商品")
            return
        }
        //执行正常创建订单的流程
        val userId = RepositoryHolder.getRepository2().getUserDetail()
            .value?.user?.id ?: let {
            showToast("用户信息失效,请重新登录")
            return
        }
        // A cached order means creation already succeeded, so only payment is retried. A null
        // trade number is passed as an empty string.
        if (order != null) {
            ///如果有订单了，就执行使用原订单信息发起支付
            order!!.let { order ->
                payByTradeNumber(order.tradeNumber ?: "", onPaid = {
                    postDelayed {
                        // After payment succeeds, the success screen is started with a delay while
                        // popping back to this screen's class (flag true).
                        startWithPopTo(
                            BuyerOrderPaySuccessFragment(),
                            BuyerOrderConfirmFragment::class.java, true
                        )
                    }
                })
            }
        } else {
            // The !! calls cannot fail here because both values were checked at the top.
            val order = OrderNewReq.build(userId, address!!, goods!!, note)
            // The first callback stores the order as soon as it is created, before payment
            // finishes. If payment is abandoned, the next submit takes the payByTradeNumber branch
            // instead of creating a duplicate order.
            createOrderAndPay(order, {
                //创建成功
                this@BuyerOrderConfirmFragment.order = it
            }, {
                //支付成功
                postDelayed {
                    startWithPopTo(
                        BuyerOrderPaySuccessFragment(),
                        BuyerOrderConfirmFragment::class.java, true
                    )
                }
            })
        }
    }

    /**
     * Supplies the note footer to the adapter. onBindView does nothing because the EditText keeps
     * its own text.
     */
    class FooterViewProvider(val footerView: View) : RecyclerArrayAdapter.ItemView {
        override fun onCreateView(group: ViewGroup?): View {
            return footerView
        }

        override fun onBindView(view: View?) {
        }
    }
}
