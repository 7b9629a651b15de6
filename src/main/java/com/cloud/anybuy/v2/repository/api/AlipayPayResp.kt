/*
 * A BaseResp whose data is a single string.
 */
package com.cloud.anybuy.v2.repository.api

class AlipayPayResp(
    val data: String
) : BaseResp()
