/*
 * Request for one page of goods by userId, where only status can change after construction.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerGoodsListReq(
    val userId: String,
    val page: Int,
    val limit: Int,
    var status: String)
