package com.jallalor.arch.common.exception

/**
 * 服务端返回的失败信息，message 直接提示给用户。
 */
class MessageException(message: String) : RuntimeException(message)
