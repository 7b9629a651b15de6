package com.jallalor.arch.common.exception

/**
 * 网络连接、超时或 HTTP 状态失败，message 为统一的提示文字。
 */
class NetworkErrorException : RuntimeException("网络连接失败，请检查网络后重试")
