/*
 * Pairs a phone and a password string, and neither field accepts null.
 */
package com.cloud.anybuy.v2.repository.api

data class LoginByPasswdReq(
    var phone: String,
    var password: String
)
