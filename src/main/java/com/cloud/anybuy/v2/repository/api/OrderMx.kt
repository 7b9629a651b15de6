/*
 * One order line item: goods identity, display fields, format, quantity and price.
 */
package com.cloud.anybuy.v2.repository.api

data class OrderMx(
    var goodsId: String,
    var name: String,
    var title: String,
    var format: String,
    var picture0: String,
    var number: Int,
    var price: Double
)
