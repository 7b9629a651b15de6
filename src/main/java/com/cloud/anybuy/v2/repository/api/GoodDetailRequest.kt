/*
 * Request holding a single picture path, which may be null.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodDetailRequest(
    var picPath: String?
)
