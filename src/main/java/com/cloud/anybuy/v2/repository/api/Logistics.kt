/*
 * Extension on LogisticsOrder that is true only when type equals "1" exactly, so a null type gives
 * false.
 */
package com.cloud.anybuy.v2.repository.api

fun LogisticsOrder.isRiderType(): Boolean {
    return this.type == "1"
}
