/*
 * Binds LogisticsOrder items to list rows: id, appointment time, sender and addressee addresses,
 * amount, remark and a status label. Each row also builds a list of OrderAction objects chosen by
 * the order's status. That list is bound to the row's four buttons with bindActions, and each
 * action gets the adapter's iView.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.jallalor.arch.common.extensions.orEmpty
import android.content.Context
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.LogisticsOrder
import com.cloud.anybuy.v2.repository.api.LogisticsStatus
import com.jallalor.arch.framework.view.LifecycleView
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.logistics_recycler_order_list.view.*

class LogisticsOrderAdapter(context: Context, val iView: LifecycleView) : RecyclerArrayAdapter<LogisticsOrder>(context) {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent)
    }

    // The parent passed in must be non-null, because of parent!!.
    inner class ViewHolder(parent: ViewGroup?) : BaseViewHolder<LogisticsOrder>(parent!!, R.layout.logistics_recycler_order_list) {
        override fun setData(data: LogisticsOrder?) {
            super.setData(data)
            data?.let { order ->
                itemView.tvLogisticsId.text = "物流编号: ${order.id}"
                itemView.tvTimeAppointment.text = "预约时间: ${order.appointmentTime}"
                itemView.tvAddressStart.text = order.senderAddress.toString()
                itemView.tvAddressEnd.text = order.addresseeAddress.toString()
                itemView.tvPrice.text = "金额:  ¥${order.amount}元"
                itemView.tvNote.text = order.remark.orEmpty()

                // Matches order.status against each LogisticsStatus value; an unmatched status
                // leaves the label empty.
                val status = LogisticsStatus.values().find { it.value == order.status }
                val text = status?.desc ?: ""
                itemView.tvState.text = text
                itemView.bt4.isSelected = true
                val actions = mutableListOf<OrderAction>()

                // The list order bt4, bt3, bt2, bt1 is the order in which bindActions receives the
                // buttons.
                val buttons = arrayListOf(itemView.bt4, itemView.bt3, itemView.bt2, itemView.bt1)

                // WaitingAccept adds an accept action and Accepted adds a confirm-receipt action;
                // Done and any unmatched status add nothing, so the list stays empty.
                when (data.status) {
                    LogisticsStatus.WaitingAccept.value -> {
                        actions.add(AcceptOrderAction(data, iView))
                    }

                    LogisticsStatus.Accepted.value -> {
                        actions.add(ConfirmReceiptAction(data, iView))
                    }
                    LogisticsStatus.Done.value -> {
                    }
                }
                // Runs for every row, including those with no actions.
                actions.bindActions(buttons)
            }
        }
    }

}
