/*
 * Wraps a list of orders as the data payload of a BaseResp response.
 */
package com.cloud.anybuy.v2.repository.api

data class OrderBuyerListResp(
    var data: List<Order>
): BaseResp()
