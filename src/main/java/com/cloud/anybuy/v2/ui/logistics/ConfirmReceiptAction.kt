/*
 * Represents the sign-for-receipt action for a logistics order. It works the same way as the
 * accept action, but calls the confirm endpoint with the bare order id instead of a request
 * object. It posts a confirm event and shows the receipt success dialog. The subscription ends
 * when the view is destroyed.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.event.LogisticsOrderComfirmEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.LogisticsConfirmResp
import com.cloud.anybuy.v2.repository.api.LogisticsOrder
import com.cloud.anybuy.v2.repository.api.orderLogisticsConfirm
import com.cloud.anybuy.v2.ui.widget.showTipDialog
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.framework.view.LifecycleView
import org.greenrobot.eventbus.EventBus

class ConfirmReceiptAction(order: LogisticsOrder, private val view: LifecycleView) : OrderAction("签收", order, {
    RepositoryHolder.getRepository2().orderLogisticsConfirm(order.id.orEmpty()).subscribe(
            view.bindUntilDestroyView(),
            object : CallbackObserver<LogisticsConfirmResp>(view) {
                override fun onNext(t: LogisticsConfirmResp) {
                    super.onNext(t)
                    // The posted id matches the one sent to the confirm endpoint, including the
                    // empty fallback.
                    EventBus.getDefault().post(LogisticsOrderComfirmEvent(order.id.orEmpty()))
                    showTipDialog(view.getContext()!!, R.mipmap.chenggong, "签收成功,您可在《订单查看-已签收》中查看该订单信息", "好的", false)
                }
            })
})
