/*
 * Response carrying a nullable CarType list, with status fields inherited from BaseResp.
 */
package com.cloud.anybuy.v2.repository.api

data class CarTypeListResp(var data: List<CarType>?) : BaseResp()
