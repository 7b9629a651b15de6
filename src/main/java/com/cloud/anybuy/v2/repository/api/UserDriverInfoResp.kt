/*
 * Response extending BaseResp whose data holds one driver, possibly null.
 */
package com.cloud.anybuy.v2.repository.api

data class UserDriverInfoResp(
        var data: UserDriver?
) : BaseResp()
