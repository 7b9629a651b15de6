/*
 * Holds a part-time rider's profile, location and audit state as nullable strings, cloneable the
 * same way as UserDriver.
 */
package com.cloud.anybuy.v2.repository.api

/**
 * 业余司机（骑手）：auditStatus "0" 申请中, "1" 已通过, "2" 未通过。
 */
open class UserRider(
    var id: String? = null,
    var phone: String? = null,
    var name: String? = null,
    var idCard: String? = null,
    var province: String? = null,
    var city: String? = null,
    var county: String? = null,
    var emergencyContactName: String? = null,
    var emergencyContactPhone: String? = null,
    var carNumber: String? = null,
    var picPath: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var auditStatus: String? = null
) : Cloneable {
    /**
     * A public shallow copy through Object.clone; the result must be cast back to UserRider.
     */
    public override fun clone(): Any = super.clone()
}
