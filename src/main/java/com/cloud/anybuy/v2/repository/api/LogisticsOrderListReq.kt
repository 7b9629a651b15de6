/*
 * Carries the paging values and optional filters for a logistics order list request. Page and
 * limit must be given, and every filter defaults to null.
 */
package com.cloud.anybuy.v2.repository.api

data class LogisticsOrderListReq(var page: Int,
                                 var limit: Int,
                                 var driverId: String? = null,
                                 var riderId: String? = null,
                                 var type: String? = null,
                                 var status: String? = null,
                                 var orderId: String? = null,
                                 var model: String? = null)
