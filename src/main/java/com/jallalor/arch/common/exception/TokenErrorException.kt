package com.jallalor.arch.common.exception

/**
 * 登录凭证失效，需要重新登录。
 */
class TokenErrorException : RuntimeException("登录已失效，请重新登录")
