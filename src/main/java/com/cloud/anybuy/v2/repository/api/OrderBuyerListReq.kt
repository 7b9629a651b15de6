package com.cloud.anybuy.v2.repository.api

/**
 * Every field is non-null, so page, limit, status and userId must all be supplied.
 */
data class OrderBuyerListReq(
    /**
     * 第几页
     */
    var page: Int,
    /**
     * 每页记录数
     */
    var limit: Int,

    /**
     *状态【0:待付款, 1:待发货, 2:已发货, 3:已收货, 4:已取消】
     */
    var status: String,

    /**
     * 用户ID
     */
    var userId: String
)
