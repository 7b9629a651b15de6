package com.cloud.anybuy.v2.repository.api

//物流订单列表
data class LogisticsOrderListResp(var data: List<LogisticsOrder>? = null) : BaseResp()
