/*
 * Immutable holder of phone, password and verifyCode, all non-null strings.
 */
package com.cloud.anybuy.v2.repository.api

data class ResetPasswdReq(val phone: String, val password: String, val verifyCode: String)
