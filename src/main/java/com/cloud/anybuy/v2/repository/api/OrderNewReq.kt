/*
 * Builds a new-order request from a buyer's goods by grouping them by seller id and creating one
 * Order per seller. Each Order gets its amount and postage from its own group, a line item for
 * every good in that group, and the same buyer id, remark and address copied from the arguments.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep
import com.cloud.anybuy.v2.util.discountPriceOf
import com.jallalor.arch.common.extensions.toDoubleOrZero
import com.jallalor.arch.common.extensions.toJson
import com.jallalor.arch.common.extensions.orEmpty

@Keep
data class OrderNewReq(
    var orderList: List<Order>
) {
    companion object {
        fun build(accountId: String, userAddress: Address, goods: List<Good>, remark:String): OrderNewReq {
            // one order per seller
            val groupBy = HashMap<String, ArrayList<Good>>()
            goods.forEach {
                // Goods with a null userId all share the empty-string key, so they end up in one
                // order together.
                groupBy.getOrPut(it.userId ?: "") { arrayListOf() }.add(it)
            }
            val group = mutableListOf<Order>()
            // HashMap key order is unspecified, so the orders may not follow the input goods
            // order.
            groupBy.keys.forEach { t ->
                val u = groupBy.getValue(t)
                val order = Order(
                    amount = u.totalAll().toDouble(),
                    postage = u.highestPostage().toDouble(),
                    sellerId = t,
                    remark = remark,
                    orderMxList = u.map {
                        // The format is the buy price serialized to JSON, or empty when it is
                        // null, and a null number becomes 0.
                        OrderMx(
                            it.id,
                            it.name ,
                            it.title ,
                            it.getBuyPrice()?.toJson() ?:"",
                            it.picture0 ,
                            it.number ?:0,
                            it.discountPriceOf().toDoubleOrZero()
                        )
                    },
                    buyerId = accountId,
                    addresseeAddress = userAddress.fullAddress().orEmpty(),
                    addresseeName = userAddress.name.orEmpty(),
                    addresseePhone = userAddress.phone.orEmpty(),
                    addresseeLatitude = userAddress.latitude,
                    addresseeLongitude = userAddress.longitude
                    )
                group.add(order)
            }

            return OrderNewReq(
                orderList = group
            )
        }
    }
}
