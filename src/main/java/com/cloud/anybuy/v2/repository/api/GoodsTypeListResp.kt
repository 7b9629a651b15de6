package com.cloud.anybuy.v2.repository.api

/**
 * 物品种类查询返回
 */
data class GoodsTypeListResp(
        var data: MutableList<GoodsType>//物品种类数据
) : BaseResp()
