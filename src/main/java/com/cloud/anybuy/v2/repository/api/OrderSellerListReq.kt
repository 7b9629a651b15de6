/*
 * Paged request for a user's orders, filtered by status string.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep

@Keep
data class OrderSellerListReq(
    var page: Int,
    var limit: Int,
    var status: String,
    var userId: String
) {

}
