/*
 * Request payload with a single read-only string field and no logic.
 */
package com.cloud.anybuy.v2.repository.api

data class AreaCountysReq(val city: String)
