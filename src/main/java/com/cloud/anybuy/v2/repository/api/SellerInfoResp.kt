/*
 * Extends BaseResp; its mutable UserSeller data may be null, so callers must check it.
 */
package com.cloud.anybuy.v2.repository.api

data class SellerInfoResp(var data: UserSeller?) : BaseResp()
