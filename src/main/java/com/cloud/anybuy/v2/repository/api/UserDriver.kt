/*
 * Holds a full-time driver's profile, location and audit state, all as nullable strings, and can
 * be copied through clone.
 */
package com.cloud.anybuy.v2.repository.api

/**
 * 专职司机：auditStatus "0" 申请中, "1" 已通过, "2" 未通过。
 */
open class UserDriver(
    var id: String? = null,
    var userId: String? = null,
    var phone: String? = null,
    var name: String? = null,
    var idCard: String? = null,
    var province: String? = null,
    var city: String? = null,
    var county: String? = null,
    var driverYears: String? = null,
    var driverLicenseType: String? = null,
    var emergencyContactName: String? = null,
    var emergencyContactPhone: String? = null,
    var carNumber: String? = null,
    var carTypeName: String? = null,
    var carTypeDm: String? = null,
    var picIdCard: String? = null,
    var picDriverLicense: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var auditStatus: String? = null,
    var createTime: String? = null
) : Cloneable {
    /**
     * Makes Object.clone public; the copy is shallow, so each field refers to the same String as
     * the original, and callers must cast the Any result.
     */
    public override fun clone(): Any = super.clone()
}
