/*
 * A paged goods search request with an optional keyword and an optional child goods type filter.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodListReq(
    var page: Int,
    var limit: Int,
    var keyword: String?,
    var goodsTypeChildren: String?,

)
