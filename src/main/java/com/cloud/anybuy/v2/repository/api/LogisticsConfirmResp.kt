/*
 * Has the same shape as the accept response, with BaseResp plus an optional LogisticsOrder
 * defaulting to null.
 */
package com.cloud.anybuy.v2.repository.api

data class LogisticsConfirmResp(var data: LogisticsOrder? = null) : BaseResp()
