/*
 * Request carrying page and limit as integers for listing Exchange records.
 */
package com.cloud.anybuy.v2.repository.api

data class ExchangeListReq(
    val page: Int,
    val limit: Int,
)
