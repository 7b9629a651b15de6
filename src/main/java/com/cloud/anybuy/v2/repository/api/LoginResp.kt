package com.cloud.anybuy.v2.repository.api

/**
 * Extends BaseResp with a Token field that, unlike the other responses here, is non-null.
 */
data class LoginResp(var data: Token) : BaseResp()
