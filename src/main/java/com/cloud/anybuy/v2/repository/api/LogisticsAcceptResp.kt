/*
 * Extends BaseResp with a LogisticsOrder that defaults to null when it is not passed.
 */
package com.cloud.anybuy.v2.repository.api

data class LogisticsAcceptResp(var data: LogisticsOrder? = null) : BaseResp()
