/*
 * Request carrying one required typeId, the same key GoodFormatChild stores.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodFormatListReq(
    val typeId: String//商品分类id
)
