/*
 * Save request holding only count, a string like Exchange.count.
 */
package com.cloud.anybuy.v2.repository.api

data class ExchangeSaveReq(
    val count: String
)
