/*
 * Another BaseResp subclass that carries an optional LogisticsOrder, which is null by default.
 */
package com.cloud.anybuy.v2.repository.api

data class LogisticsNewResp(var data: LogisticsOrder? = null) : BaseResp()
