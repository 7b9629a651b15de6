/*
 * Carries one non-null orderId string and no other fields.
 */
package com.cloud.anybuy.v2.repository.api

data class LogisticsAcceptReq(
    var orderId: String
)
