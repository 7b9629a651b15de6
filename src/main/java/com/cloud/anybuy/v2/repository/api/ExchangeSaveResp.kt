/*
 * Save response adding one non-null Exchange to BaseResp's fields.
 */
package com.cloud.anybuy.v2.repository.api

data class ExchangeSaveResp(
    var data: Exchange,
) : BaseResp()
