package com.cloud.anybuy.v2.repository.api

/**
 * 保存评论返回
 */
data class GoodsCommentSaveResp(
        var data: GoodsComment//评论数据
) : BaseResp()
