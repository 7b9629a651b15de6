/*
 * Models one order as a mutable data class whose fields all default to null, so any subset may be
 * set, with its line items carried in orderMxList. Status is a string code matched by the
 * companion constants, and payChannelStr turns the integer payChannel into a display label.
 */
package com.cloud.anybuy.v2.repository.api

/**
 * 订单
 */
data class Order(
    var id: String? = null,

    /**
     * 买家ID
     */
    var buyerId: String? = null,

    /**
     * 收件人姓名
     */
    var addresseeName: String? = null,

    /**
     * 收件人手机号
     */
    var addresseePhone: String? = null,

    /**
     * 收件人地址
     */
    var addresseeAddress: String? = null,

    /**
     * 卖家ID
     */
    var sellerId: String? = null,

    /**
     * 总金额
     */
    var amount: Double? = null,

    /**
     * 邮费
     */
    var postage: Double? = null,

    /**
     * 交易号
     */
    var tradeNumber: String? = null,

    /**
     * 状态【0:待付款, 1:待发货, 2:已发货, 3:已收货, 4:已取消】
     */
    var status: String? = null,

    /**
     * 支付方式[0:支付宝 1:微信]
     */
    var payChannel: Int? = null,

    /**
     * 支付时间
     */
    var payTime: String? = null,

    /**
     * 备注
     */
    var remark: String? = null,

    /**
     * 创建时间
     */
    var createTime: String? = null,

    /**
     * 修改时间
     */
    var modifyTime: String? = null,

    var orderMxList: List<OrderMx>? = null,

    /**
     * 收件人地址经度
     */
    var addresseeLongitude: String? = null,
    /**
     * 收件人地址纬度
     */
    var addresseeLatitude: String? = null,

    /**
     * 发货时间
     */
    var postTime: String? = null,
    /**
     * 收货时间
     */
    var confirmTime: String? = null
) {
    /**
     * String codes for the status field, so they compare directly with status; 0 to 4 follow the
     * states listed in that field's comment.
     */
    companion object {
        val STATUS_WAIT_PAY: String = "0"
        val STATUS_WAIT_DELIVERY: String = "1"
        val STATUS_DELIVERY: String = "2"
        val STATUS_RECEIVED: String = "3"
        val STATUS_CANCEL: String = "4"
        val STATUS_ALL: String = ""
    }
}

/**
 * Maps payChannel 0 to the Alipay label and 1 to the WeChat Pay label; null or any other code,
 * such as 2, returns null.
 */
fun Order.payChannelStr(): String? {
    return when (payChannel) {
        0 -> "支付宝"
        1 -> "微信支付"
        else -> null
    }
}
