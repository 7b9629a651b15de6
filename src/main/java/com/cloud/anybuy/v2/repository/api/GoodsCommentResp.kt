package com.cloud.anybuy.v2.repository.api

/**
 * 评论查询返回
 */
data class GoodsCommentResp(
        var data: MutableList<GoodsComment>//评论数据
) : BaseResp()
