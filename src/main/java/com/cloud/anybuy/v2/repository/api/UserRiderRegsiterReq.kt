/*
 * Adds a nullable verifyCode to UserRider; generated equality compares only verifyCode, not
 * inherited fields.
 */
package com.cloud.anybuy.v2.repository.api

data class UserRiderRegsiterReq(var verifyCode: String? = null) : UserRider()
