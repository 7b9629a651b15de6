package com.cloud.anybuy.v2.repository.api

/**
 * 车类型
 * */
data class CarType(
    var id: String, //车类型ID
    var carTypeDm: String, // 车类型代码
    var carType: String, // 车类型汉字
    var format: String, // 车载尺寸
    var volume: String, // 车载体积
    var capacity: String, // 车载重量
    var picPath: String, // 车类型图片
    var status: Int, // 状态
    var createTime: String, // 创建时间
    var modifyTime: String, // 修改时间
    var initiateRate: String? = null,
    var initiateDistance: String? = null, // 起步里程
    var price: String? = null // 价格
)
