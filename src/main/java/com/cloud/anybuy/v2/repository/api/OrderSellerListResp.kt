/*
 * Seller order list response; the orders arrive under the "data" JSON key.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderSellerListResp(
    @SerializedName("data")
    var data: List<Order>
) :BaseResp(){

}
