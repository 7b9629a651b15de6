/*
 * Holds one address record. Only id and userId must be passed to the constructor, and both may
 * still be null.
 */
package com.cloud.anybuy.v2.repository.api

data class Address(
    var id: String?,
    var userId: String?,
    var name: String? = null,
    var phone: String? = null,
    var province: String? = null,
    var city: String? = null,
    var county: String? = null,
    var addressDetail: String? = null,
    var isDefault: String? = null,
    var deleted: Int? = null, //是否已被删除
    var longitude: String? = null,
    var latitude: String? = null
)
