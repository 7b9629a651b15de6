/*
 * Driver registration request: all UserDriver fields plus an optional verification code.
 */
package com.cloud.anybuy.v2.repository.api

data class UserDriverRegsiterReq(
        var verifyCode: String? = null
) : UserDriver()
