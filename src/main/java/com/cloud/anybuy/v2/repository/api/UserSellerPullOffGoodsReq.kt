/*
 * Request that pairs a goodsId with a status string, both read-only once built.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerPullOffGoodsReq(
    val goodsId: String,
    val status: String,
)
