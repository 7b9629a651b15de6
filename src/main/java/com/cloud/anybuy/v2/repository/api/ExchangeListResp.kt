/*
 * Response adding a nullable Exchange list to BaseResp; check for null.
 */
package com.cloud.anybuy.v2.repository.api

data class ExchangeListResp(var data: List<Exchange>?,) : BaseResp()
