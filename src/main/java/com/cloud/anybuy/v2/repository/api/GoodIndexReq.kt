package com.cloud.anybuy.v2.repository.api

/**
 * 获取首页精选商品
 */
data class GoodIndexReq(
    val recommendType:String,
)
