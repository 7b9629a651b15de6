/*
 * Response that holds the goods list in data, which may be null rather than empty.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerGoodsListResp(val data: List<Good>?) : BaseResp()
