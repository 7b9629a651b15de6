/*
 * Response adding a replaceable list of GoodFormatType entries to what BaseResp holds.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodFormatListResp(
    var data: List<GoodFormatType>
) : BaseResp()
