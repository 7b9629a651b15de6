/*
 * Represents the accept action for a logistics order. When invoked, the callback sends an accept
 * request carrying the order's id. On success it posts an accept event on the default EventBus and
 * then shows a success tip dialog. The request is bound to the view's lifecycle, so a destroyed
 * view does not receive the response.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.event.LogisticsOrderAccpetEvent
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.LogisticsAcceptReq
import com.cloud.anybuy.v2.repository.api.LogisticsAcceptResp
import com.cloud.anybuy.v2.repository.api.LogisticsOrder
import com.cloud.anybuy.v2.repository.api.orderLogisticsAccept
import com.cloud.anybuy.v2.ui.widget.showTipDialog
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.framework.view.LifecycleView
import org.greenrobot.eventbus.EventBus

class AcceptOrderAction(order: LogisticsOrder, private val view: LifecycleView) : OrderAction("接单", order, {
    RepositoryHolder.getRepository2().orderLogisticsAccept(LogisticsAcceptReq(order.id.orEmpty())).subscribe(
            view.bindUntilDestroyView(),
            object : CallbackObserver<LogisticsAcceptResp>(view) {
                override fun onNext(t: LogisticsAcceptResp) {
                    super.onNext(t)
                    // The event carries the same id that was sent in the request, so subscribers
                    // can match it to the accepted order.
                    EventBus.getDefault().post(LogisticsOrderAccpetEvent(order.id.orEmpty()))
                    // The non-null assertion throws if the view has no context when the response
                    // arrives.
                    showTipDialog(view.getContext()!!, R.mipmap.chenggong, "接单成功,您可在《订单查看-已接单》中查看该订单信息", "好的", false)
                }
            })
})
