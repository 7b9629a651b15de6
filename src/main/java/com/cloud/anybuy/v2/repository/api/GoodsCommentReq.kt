package com.cloud.anybuy.v2.repository.api

/**
 * 评论查询请求
 */
data class GoodsCommentReq(
        var page: Int,
        var limit: Int,
        var goodsId: String
)
