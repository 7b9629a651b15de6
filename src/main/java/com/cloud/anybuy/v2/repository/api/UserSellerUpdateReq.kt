package com.cloud.anybuy.v2.repository.api

//修改商品信息
data class UserSellerUpdateReq(
        //商品id
        var goodsId: String,

        //商品名
        var name: String,

        //商品父类型
        var goodsTypeParent: String,

        //商品子类型
        var goodsTypeChildren: String,

        //商品详细标题
        var title: String,

        //图片1
        var picture0: String,

        //图片2
        var picture1: String,

        //图片3
        var picture2: String,

        //邮费
        var postage: Double,

        //服务
        var service: String,

        //定价列表
        var priceList: List<Price>,

        //详细信息
        var details: String
){
}
