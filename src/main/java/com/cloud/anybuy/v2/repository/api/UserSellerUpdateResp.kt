/*
 * Response wrapper that returns the updated Good alongside the BaseResp fields.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerUpdateResp(val data: Good) : BaseResp()
