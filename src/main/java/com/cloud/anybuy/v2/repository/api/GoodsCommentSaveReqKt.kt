/*
 * Builds one comment save request per order line item, validates a list of them, and picks out the
 * requests whose detail images are existing local files. Detail images live in one comma-joined
 * string, which getDetailList and setDetailList convert.
 */
package com.cloud.anybuy.v2.repository.api

import com.jallalor.arch.common.extensions.isFileExists

fun GoodsCommentSaveReq.getDetailList() = details?.split(",")?.toMutableList() ?: mutableListOf()

fun GoodsCommentSaveReq.setDetailList(value: List<String>) {
    details = value.joinToString(",")
}

/**
 * 将订单转为评论请求
 */
fun Order.toRequest() = orderMxList?.map {
    // A null order id becomes "", which checkError then reports as a missing order number.
    GoodsCommentSaveReq(orderId = id ?: "", goodsId = it.goodsId,
            level = null, content = null, details = null,
            name = it.name, picture0 = it.picture0)
} ?: mutableListOf()

/**
 * 检查评论是否存在错误
 */
fun GoodsCommentSaveReq.checkError(): String? = when {
    orderId.isNullOrEmpty() -> "未获取到订单编号"
    goodsId.isNullOrEmpty() -> "未获取到物品信息"
    content.isNullOrEmpty() -> "您还未填写${name}的评论"
    level == null -> "您还未对${name}进行评分"
    else -> null
}

/**
 * 寻找错误
 */
fun MutableList<GoodsCommentSaveReq>.findError(): String? {
    // Only the first failing request's message is returned, in list order.
    forEach {
        val error = it.checkError()
        if (null != error) return error
    }
    return null
}

/**
 * 找出细节图中含有本地文件、需要上传的请求(每个存在的文件添加一次)
 */
fun MutableList<GoodsCommentSaveReq>.findNeedUploadReq(): MutableList<GoodsCommentSaveReq> {
    val needUploadReq = mutableListOf<GoodsCommentSaveReq>()
    forEach { req ->
        req.getDetailList().forEach {
            // A request is added once per existing file, so two local images add it twice.
            if (it.isFileExists()) {
                needUploadReq.add(req)
            }
        }
    }
    return needUploadReq
}
