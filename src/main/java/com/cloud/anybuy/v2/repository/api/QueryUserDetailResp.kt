/*
 * Extends BaseResp with a mutable, non-null UserDetail data property.
 */
package com.cloud.anybuy.v2.repository.api

data class QueryUserDetailResp(var data: UserDetail) : BaseResp()
