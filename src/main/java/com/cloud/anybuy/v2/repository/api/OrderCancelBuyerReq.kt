/*
 * Carries the one required, read-only order ID for a buyer cancel request.
 */
package com.cloud.anybuy.v2.repository.api

data class OrderCancelBuyerReq(
    /**
     * 订单ID
     */
    val orderId: String
)
