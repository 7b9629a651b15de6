/*
 * Pairs a non-null phone with a non-null verifyCode string for a code-based login.
 */
package com.cloud.anybuy.v2.repository.api

data class LoginVerCodeReq(
    var phone: String,
    var verifyCode: String
)
