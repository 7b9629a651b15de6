package com.cloud.anybuy.v2.repository.api

//物流订单
open class LogisticsOrder (var id : String? = null,                  //id
                           var orderId : String? = null,          //订单Id
                           var sellerId : String? = null,            //卖方Id
                           var userId : String? = null,              //买方用户id
                           var driverId : String? = null,            //专职司机Id
                           var riderId : String? = null,             //业余司机Id
                           var type : String? = null,       //物流类型
                           var addresseeName : String? = "",       //收件人姓名
                           var addresseePhone : String? = "",      //收件人电话
                           var addresseeAddress : String? = "",    //收件人地址
                           var senderName : String? = "",          //寄件人名称
                           var senderPhone : String? = "",         //寄件人电话
                           var senderAddress : String? = "",       //寄件人地址
                           var amount : Double? = null,              //总价
                           var postNumber : String? = "",     //邮单号
                           var status : String? = null,            //物流状态,0：待接单,1:已接单,2:已签收
                           var payChannel: String? = null,                 //支付渠道
                           var appointmentTime : String? = "",     //预约上门时间
                           var confirmTime : String? = "",         //买方签收时间
                           var createTime : String? = "",          //创建时间
                           var modifyTime : String? = ""  ,        //最近修改时间
                           var remark : String? = "",              //备注
                           var addresseeLongitude: String? = null,
                           var addresseeLatitude: String? = null,
                           var senderLongitude: String? = null,
                           var senderLatitude: String? = null,
                           var model: String? = null) {

}
