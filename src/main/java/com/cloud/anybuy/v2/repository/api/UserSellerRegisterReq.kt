/*
 * Carries the fields of a seller registration request in one mutable data class.
 */
package com.cloud.anybuy.v2.repository.api

/**
 * Only id, shopName and shopIcon accept null; all other fields need a string.
 */
data class UserSellerRegisterReq(
    var id: String?,
    var phone: String,
    var verifyCode: String,
    var address: String,
    var province: String,
    var city: String,
    var county: String,
    var name: String,
    var idCard: String,
    var emergencyContactName: String,
    var emergencyContactPhone: String,
    var pic01: String,
    var pic02: String,
    var pic03: String,
    var pic04: String,
    var addressBusiness: String,
    var scopeBusiness: String,

    var shopName: String?,
    var shopIcon: String?
)
