/*
 * Account registration request; all four fields are required non-null strings.
 */
package com.cloud.anybuy.v2.repository.api

data class UserRegisterReq(var phone: String, var password: String,
                           var verifyCode: String, var invitationCode: String)
