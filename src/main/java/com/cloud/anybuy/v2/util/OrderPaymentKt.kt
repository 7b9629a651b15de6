/*
 * Takes payment through a pay-channel dialog. Each flow builds an Observable that shows
 * showPayDialog on the main thread; channel 1 calls wxPay, channel 2 alipayPay, and one PayInfo is
 * emitted from the response. The outer observer hands it to PayManager.pay with a listener stored
 * in payingListener. Every subscription uses the subscribe extension with bindUntilDestroyView().
 */
package com.cloud.anybuy.v2.util

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.AlipayPayResp
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.OrderNewReq
import com.cloud.anybuy.v2.repository.api.PayInfo
import com.cloud.anybuy.v2.repository.api.WxPayResp
import com.cloud.anybuy.v2.repository.api.alipayPay
import com.cloud.anybuy.v2.repository.api.orderNew
import com.cloud.anybuy.v2.repository.api.wxPay
import com.cloud.anybuy.v2.ui.widget.showPayDialog
import com.cloud.pay.PayListener
import com.cloud.pay.PayManager
import com.jallalor.arch.common.exception.MessageException
import com.jallalor.arch.common.extensions.runOnMainThread
import com.jallalor.arch.common.extensions.toJson
import com.jallalor.arch.framework.view.LifecycleView
import io.reactivex.Observable

/**
 * The listener of the payment in progress. PayManager holds it only weakly, so it is kept here
 * until the next payment replaces it.
 */
private var payingListener: PayListener? = null

/**
 * Places the order from req, reports it through onOrderCreated, then asks for a channel and pays;
 * onPaid runs only on PayListener.onSuccess. A failed response becomes a MessageException carrying
 * resp.resultMessage().
 */
fun LifecycleView.createOrderAndPay(
    req: OrderNewReq,
    onOrderCreated: ((Order) -> Unit)?,
    onPaid: (() -> Unit)?
) {
    RepositoryHolder.getRepository2()
        .orderNew(req).flatMap { resp ->
            when {
                resp.isSuccess() -> {
                    // Only the first order in resp.data is paid; an empty list throws here, and
                    // flatMap delivers that as onError to the outer observer.
                    val order = resp.data[0]
                    // flatMap runs before the observeOn(main) added by the subscribe extension, so
                    // this callback and the code below are not tied to the main thread; hence
                    // runOnMainThread for the dialog.
                    onOrderCreated?.invoke(order)

                    // Emits at most one PayInfo: onNext then onComplete after a successful pay
                    // request, or just onComplete after an error, so the outer onNext never runs
                    // and no payment starts.
                    Observable.create<PayInfo> { emitter ->
                        runOnMainThread {
                            // getContext()!! throws if the view has no context when the dialog is
                            // about to show.
                            showPayDialog(getContext()!!) { channel ->
                                when (channel) {
                                    // Only channels 1 and 2 are handled; any other value emits
                                    // nothing.
                                    1 -> {
                                        RepositoryHolder.getRepository2().wxPay(order.tradeNumber ?: "")
                                            .subscribe(
                                                bindUntilDestroyView(),
                                                object : CallbackObserver<WxPayResp>(this) {
                                                    override fun onNext(t: WxPayResp) {
                                                        super.onNext(t)
                                                        // wxPay data is serialized to JSON for PayManager,
                                                        // whereas the alipayPay branch passes its data
                                                        // unchanged.
                                                        emitter.onNext(PayInfo(channel, t.data.toJson()))
                                                        emitter.onComplete()
                                                    }

                                                    override fun onError(e: Throwable) {
                                                        super.onError(e)
                                                        // super.onError handles the error; completing the
                                                        // emitter without a value ends the flow with no
                                                        // payment.
                                                        emitter.onComplete()
                                                    }
                                                })
                                    }
                                    2 -> {
                                        RepositoryHolder.getRepository2().alipayPay(order.tradeNumber ?: "")
                                            .subscribe(
                                                bindUntilDestroyView(),
                                                object : CallbackObserver<AlipayPayResp>(this) {
                                                    override fun onNext(t: AlipayPayResp) {
                                                        super.onNext(t)
                                                        emitter.onNext(PayInfo(channel, t.data))
                                                        emitter.onComplete()
                                                    }

                                                    override fun onError(e: Throwable) {
                                                        super.onError(e)
                                                        emitter.onComplete()
                                                    }
                                                })
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }
                else -> Observable.error<PayInfo>(MessageException(resp.resultMessage()))
            }
        }.subscribe(
            bindUntilDestroyView(),
            object : CallbackObserver<PayInfo>() {
                override fun onNext(t: PayInfo) {
                    super.onNext(t)
                    PayManager.pay(getActivity2(), t.type, t.data, object : PayListener {
                        override fun onSuccess() {
                            println("onPaySuccess")
                            onPaid?.invoke()
                        }

                        // In this flow cancel and failure call nothing; only payByTradeNumber
                        // reports them through onFailed.
                        override fun onCancel() {

                        }

                        override fun onFailure() {

                        }

                    }.also { payingListener = it })
                }
            }
        )
}

/**
 * Pays an existing trade number through the same dialog and channels, without creating an order;
 * onPaid runs on success, onFailed on PayManager cancel or failure, but not when the wxPay or
 * alipayPay request itself fails.
 */
fun  LifecycleView.payByTradeNumber(tradeNumber: String, onPaid: (() -> Unit)? = null, onFailed: (() -> Unit)? = null) {
    // This Observable is the whole chain, so the dialog appears as soon as the subscribe extension
    // subscribes; runOnMainThread is still needed because subscription happens on the io
    // scheduler.
    Observable.create<PayInfo> { emitter ->
        runOnMainThread {
            showPayDialog(getContext()!!) { channel ->
                when (channel) {
                    1 -> {
                        RepositoryHolder.getRepository2().wxPay(tradeNumber)
                            .subscribe(
                                bindUntilDestroyView(),
                                object : CallbackObserver<WxPayResp>(this) {
                                    override fun onNext(t: WxPayResp) {
                                        super.onNext(t)
                                        emitter.onNext(PayInfo(channel, t.data.toJson()))
                                        emitter.onComplete()
                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        // An error completes without a value, so onFailed is not
                                        // called for a failed pay request.
                                        emitter.onComplete()
                                    }
                                })
                    }
                    2 -> {
                        RepositoryHolder.getRepository2().alipayPay(tradeNumber)
                            .subscribe(
                                bindUntilDestroyView(),
                                object : CallbackObserver<AlipayPayResp>(this) {
                                    override fun onNext(t: AlipayPayResp) {
                                        super.onNext(t)
                                        emitter.onNext(PayInfo(channel, t.data))
                                        emitter.onComplete()
                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        emitter.onComplete()
                                    }
                                })
                    }
                    else -> {
                    }
                }
            }
        }
    }.subscribe(
            bindUntilDestroyView(),
            object : CallbackObserver<PayInfo>() {
                override fun onNext(t: PayInfo) {
                    super.onNext(t)
                    PayManager.pay(getActivity2(), t.type, t.data, object : PayListener {
                        override fun onSuccess() {
                            println("onPaySuccess")
                            onPaid?.invoke()
                        }

                        override fun onCancel() {
                            // Cancellation and failure both report through onFailed, with no way
                            // to tell them apart.
                            onFailed?.invoke()
                        }

                        override fun onFailure() {
                            onFailed?.invoke()
                        }

                    }.also { payingListener = it })
                }
            }
        )
}
