/*
 * Paged rider list query; car type and coordinates are optional strings.
 */
package com.cloud.anybuy.v2.repository.api

data class UserRiderListReq(val page: Int, val limit: Int,
                            var carTypeDm: String? = null, var latitude: String? = null,
                            var longitude: String? = null)
