/*
 * Response extending BaseResp whose data holds one rider, possibly null.
 */
package com.cloud.anybuy.v2.repository.api

data class UserRiderInfoResp(
        var data: UserRider?
) : BaseResp()
