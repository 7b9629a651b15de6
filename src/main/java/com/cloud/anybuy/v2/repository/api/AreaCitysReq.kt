/*
 * Request payload with a single read-only string field and no logic.
 */
package com.cloud.anybuy.v2.repository.api

data class AreaCitysReq(val provice: String)
