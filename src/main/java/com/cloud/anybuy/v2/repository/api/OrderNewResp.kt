/*
 * Response body whose "data" JSON key holds orders; extends BaseResp.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderNewResp(
    @SerializedName("data")
    var data: List<Order>
) : BaseResp() {

}
