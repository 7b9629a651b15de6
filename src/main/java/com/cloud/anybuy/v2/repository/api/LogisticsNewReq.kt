package com.cloud.anybuy.v2.repository.api

/**
 * 新建物流订单的请求：一份由发货界面逐项填写的物流订单。
 */
class LogisticsNewReq : LogisticsOrder()
