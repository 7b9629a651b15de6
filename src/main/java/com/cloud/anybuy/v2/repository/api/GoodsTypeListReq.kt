package com.cloud.anybuy.v2.repository.api

/**
 * 物品种类查询请求
 */
data class GoodsTypeListReq(
        val parentId: String//父类型Id
)
