/*
 * Nullable record of ids, trade number, amount, integer status, pay channel and two time strings.
 */
package com.cloud.anybuy.v2.repository.api

data class JoinUsData(
    var id: String?,
    var userId: String?,
    var tradeNumber: String?,
    var amount: Double?,
    var status: Int?,
    var payChannel: String?,
    var createTime: String?,
    var modifyTime: String?
)
