/*
 * A plain class, not a data class, holding one phone string, so it has no generated equals or
 * copy.
 */
package com.cloud.anybuy.v2.repository.api

class SmsVerifyCodeReq(val phone: String)
