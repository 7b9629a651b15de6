/*
 * Response wrapping one page of goods, plus BaseResp's fields.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodListResp(
    var data: List<Good>
): BaseResp()
