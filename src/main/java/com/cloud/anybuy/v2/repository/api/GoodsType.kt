package com.cloud.anybuy.v2.repository.api

/**
 * 商品类型
 */
data class GoodsType(
        var id: String,//物品类型Id
        var parentId: String,//物品类型父Id
        var type: String,//物品类型名称
        var typeDm: String,//类型代码
        var status: Int,//状态
        var pic: String,//图片
        var createTime: String,//创建时间
        var modifyTime: String//修改时间
)
