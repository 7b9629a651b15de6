/*
 * Response carrying the list of goods for the index page, plus BaseResp's fields.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodIndexResp(
    var data: List<Good>
): BaseResp()
