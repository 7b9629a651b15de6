/*
 * Price helpers for a Good: the shown price is the buy price or else the first list entry, and
 * totals multiply its discount price by the quantity in BigDecimal.
 */
package com.cloud.anybuy.v2.util

import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import java.math.BigDecimal

fun Good.getBuyPriceOrFirst(): Price? {
    return getBuyPrice() ?: firstPriceOf()
}

fun Good.firstPriceOf(): Price? {
    return priceList?.firstOrNull()
}

fun Good.discountPriceOf(): String {
    return getBuyPriceOrFirst()?.discountPrice ?: "0.00"
}

fun Good.buyCountOf(): Int {
    return getBuyPrice()?.count ?: 0
}

fun Good.subtotalOf(): Double {
    val discountPrice = discountPriceOf()
    val number = this.number ?: 0

    // Throws NumberFormatException if discountPrice is not numeric; "12.50" with number 3 gives
    // 37.5.
    val unitPrice = BigDecimal(discountPrice)
    val quantity = BigDecimal.valueOf(number.toLong())

    return unitPrice.multiply(quantity).toDouble()
}

fun List<Good>.totalOf(): Double {
    var total = BigDecimal("0.00")
    for (it in this) {
        val subtotal = it.subtotalOf()
        // Going through toString keeps the short decimal form, so 0.1 adds as 0.1, not its binary
        // expansion; an empty list totals 0.0.
        val bigDecimal = BigDecimal(subtotal.toString())
        total = total.add(bigDecimal)
    }
    return total.toDouble()
}
