package com.jallalor.arch.common.retry

import io.reactivex.Single

/**
 * 重试配置
 */
data class RetryConfig(
    val maxRetries: Int = 1,
    val delay: Int = 1000,
    val condition: () -> Single<Boolean> = { Single.just(false) }
)
