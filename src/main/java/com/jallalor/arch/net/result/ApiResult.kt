/*
 * Response contract reporting success, token failure and a message for display.
 */
package com.jallalor.arch.net.result

interface ApiResult {
    fun isSuccess(): Boolean
    fun isTokenError(): Boolean
    fun resultMessage(): String
}
