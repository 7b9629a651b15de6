/*
 * Response carrying a nullable Area list, with status fields inherited from BaseResp.
 */
package com.cloud.anybuy.v2.repository.api

data class AreaListResp(var data: List<Area>?) : BaseResp()
