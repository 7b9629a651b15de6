package com.cloud.anybuy.v2.repository.api

import com.cloud.pay.PayOrder

// 微信支付生成订单
data class WxPayResp(
    var data: PayOrder
) : BaseResp()
