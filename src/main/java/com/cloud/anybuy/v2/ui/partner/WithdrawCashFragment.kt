/*
 * Lets the user pick one of six fixed point amounts from a three-column grid and submit a
 * withdrawal. The button calls submitWithdraw, which reads the adapter's selected item and sends
 * an exchange-save request bound to the view's lifecycle. On success, ExchangeSaveObserver shows a
 * non-cancelable dialog whose action runs the optional callback and then pops back to
 * PartnerHomeFragment. onViewCreated must run before submitWithdraw, because it is what creates
 * the adapter.
 */
package com.cloud.anybuy.v2.ui.partner

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.support.v7.widget.GridLayoutManager
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.ExchangeSaveReq
import com.cloud.anybuy.v2.repository.api.ExchangeSaveResp
import com.cloud.anybuy.v2.repository.api.exchangeSave
import com.cloud.anybuy.v2.ui.widget.showTipDialog
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.framework.view.LoadingView
import com.jallalor.arch.ui.widget.CenterToolBar
import com.jallalor.easyrecyclerview.EasyRecyclerView

class WithdrawCashFragment : BaseFragmentV2() {
    /**
     * Grid cells in order. With three columns, 100 to 500 fill the first row and 1000 to 5000 the
     * second.
     */
    private val amounts = arrayListOf("100", "200", "500", "1000", "2000", "5000")
    /**
     * Assigned in onViewCreated. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: WithdrawCashAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.partner_fragment_withdrawcash, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).title = "积分提现"
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }
        adapter = WithdrawCashAdapter(requireContext())
        adapter.addAll(amounts)
        val layoutManager = GridLayoutManager(requireContext(), 3)
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).setLayoutManager(layoutManager)
        requireView().findViewById<EasyRecyclerView>(R.id.recycler).adapter = adapter
        requireView().findViewById<Button>(R.id.btWithdarwCash).setThrottledClickListener { submitWithdraw() }
    }

    fun submitWithdraw() {
        // A null selection skips the block and falls through to the toast. The return inside the
        // block keeps that toast from showing after a request has been sent.
        adapter.getSelectedItem()?.let {
            // The fragment is passed twice: as the owner for the dialog and navigation, and as the
            // LoadingView. The amount string goes both into the request and into the observer for
            // the success message.
            RepositoryHolder.getRepository2().exchangeSave(ExchangeSaveReq(it)).subscribe(bindUntilDestroyView(), ExchangeSaveObserver(this, it, this))
            return
        }
        showToast("请选择积分")
    }

     /**
      * Public and nullable so another object can assign it. When it is null, a successful
      * withdrawal only navigates back.
      */
     var callback:(() -> Unit) ?= null

    /**
     * A private nested class rather than an inner one, so it reaches the fragment only through the
     * explicit rootView reference.
     */
    private class ExchangeSaveObserver(private val rootView: WithdrawCashFragment, private val requestedAmount: String, loadingView: LoadingView) : CallbackObserver<ExchangeSaveResp>(loadingView) {
        override fun onNext(value: ExchangeSaveResp) {
            super.onNext(value)
            // The message embeds the amount string exactly as requested; for example, picking the
            // third cell puts 500 at its start.
            showTipDialog(rootView.requireContext(), message = "${requestedAmount}积分提现成功", cancelable = false) {
                rootView.callback?.invoke()
                // The callback has already run by the time popTo is called.
                rootView.popTo(PartnerHomeFragment::class.java, false)
            }
        }
    }


}
