package com.cloud.anybuy.v2.repository.api

/**
 * 保存评论请求
 */
data class GoodsCommentSaveReq(
        var orderId: String,//订单id
        var goodsId: String,//商品id
        var level: Int?,//评价等级
        var content: String?,//评论内容
        var details: String?,//评论细节图,多个图片用逗号分隔
        var name: String?,//商品名称
        var picture0: String?//图片
)
