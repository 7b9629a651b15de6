/*
 * Common response base that turns a string status code into the ApiResult success and token-error
 * checks, which subclasses inherit alongside their data field.
 */
package com.cloud.anybuy.v2.repository.api

import com.jallalor.arch.net.result.ApiResult

open class BaseResp : ApiResult {
    /**
     * Defaults to "1", so a response whose code is never filled reports failure.
     */
    var code: String = "1"
    var msg: String = ""

    open fun resultCode(): String {
        return code
    }

    override fun resultMessage(): String {
        return msg
    }

    override fun isSuccess(): Boolean {
        // Only "0" counts as success, and only "401" counts as a token error.
        return resultCode() == "0"
    }

    override fun isTokenError(): Boolean {
        return resultCode() == "401"
    }
}
