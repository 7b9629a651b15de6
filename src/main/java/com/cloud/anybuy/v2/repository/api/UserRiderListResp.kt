/*
 * Response extending BaseResp carrying a rider list, null when not set.
 */
package com.cloud.anybuy.v2.repository.api

data class UserRiderListResp(
        var data: List<UserRider>? = null
) : BaseResp()
