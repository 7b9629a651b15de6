package com.cloud.anybuy.v2.repository.api

/**
 * 商家：auditStatus 0 申请中, 1 已通过, 2 未通过。
 */
data class UserSeller(
    var id: String? = null,
    var phone: String? = null,
    var name: String? = null,
    var idCard: String? = null,
    var province: String? = null,
    var city: String? = null,
    var county: String? = null,
    var address: String? = null,
    var emergencyContactName: String? = null,
    var emergencyContactPhone: String? = null,
    var pic01: String? = null,
    var pic02: String? = null,
    var pic03: String? = null,
    var pic04: String? = null,
    var addressBusiness: String? = null,
    var scopeBusiness: String? = null,
    var shopName: String? = null,
    var shopIcon: String? = null,
    var auditStatus: Int? = null
)
