/*
 * Response that extends BaseResp and carries a non-null UserSeller in data.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerRegisterResp(
    var data: UserSeller
) : BaseResp()
