/*
 * Holds a numeric payment type with its string data payload.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep

@Keep
data class PayInfo(
    val type: Int,
    val data: String
){

}
