/*
 * A user's comment on one goods item from an order, with level, content, details, photo and
 * timestamps.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodsComment(
    var id: String,
    var userId: Int,
    var photo: String?,
    var phone: String?,
    var orderId: String,
    var goodsId: String,
    var level: Int,
    var content: String?,
    var details: String?,
    var createTime: String,
    var modifyTime: String)
