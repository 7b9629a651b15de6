/*
 * Extension functions on Good, Price and lists of Good that decode JSON format strings and derive
 * display and total prices. getBuyPrice parses a good's format into a Price, and highestPostage
 * and totalAll build on it. priceAndDiscount renders two prices as styled text. JvmName fixes the
 * Java-facing class name as GoodKt.
 */
@file:JvmName("GoodKt")

package com.cloud.anybuy.v2.repository.api

import android.text.SpannableStringBuilder
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.util.discountPriceOf
import com.cloud.anybuy.v2.util.getBuyPriceOrFirst
import com.cloud.anybuy.v2.util.totalOf
import com.jallalor.arch.common.extensions.absoluteSize
import com.jallalor.arch.common.extensions.foregroundColor
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.arch.common.extensions.getColor2
import com.jallalor.arch.common.extensions.getDimensionPixelSize2
import com.jallalor.arch.common.extensions.strikethrough
import com.jallalor.arch.common.extensions.toBigDecimalOrZero
import java.math.BigDecimal
import java.math.RoundingMode

fun Price.getGoodFormatStr(): GoodFormatStr? {
    return if (this.formatStr != null) this.formatStr?.fromJson(GoodFormatStr::class.java) else null
}

fun Good.getBuyPrice(): Price? {
    println("buyprice:${format}")
    return if (format != null) {
        // The format string is parsed again on every call, so a loop over goods pays one parse per
        // good per call.
        format?.fromJson(Price::class.java)
    } else null
}

fun Good.priceAndDiscount(
    priceTextSize: Int = getDimensionPixelSize2(R.dimen.text_28),
    discountTextSize: Int = getDimensionPixelSize2(R.dimen.text_26),
    newLine : Boolean = false
): SpannableStringBuilder {
    val price = getBuyPriceOrFirst()

    return SpannableStringBuilder().apply {
        // The discounted price is rounded to two decimals half-up, so 19.995 is shown as ¥20.00.
        append("¥${this@priceAndDiscount.discountPriceOf().toBigDecimalOrZero().setScale(2, RoundingMode.HALF_UP)}".foregroundColor(getColor2(R.color.text_Accent)).absoluteSize(priceTextSize))
        if (newLine){
            append("\n")
        } else {
            append("  ")
        }
        // The list price is struck through, and ¥0.00 is shown when no price is found.
        append("¥${price?.price ?: "0.00"}".foregroundColor(getColor2(R.color.text_99)).absoluteSize(discountTextSize).strikethrough())
    }
}

/**
 * 获取邮费最高的商品的邮费
 */
fun List<Good>.highestPostage(): BigDecimal {
    // An empty list gives null here, so the chain below hands null to toBigDecimalOrZero.
    val highestGood = this.maxByOrNull { good ->
        good.getBuyPrice()?.postage.toBigDecimalOrZero()
    }
    return highestGood?.getBuyPrice()?.postage.toBigDecimalOrZero()
}

/**
 * 商品的总价格，即 运费+商品价格
 */
fun List<Good>.totalAll() : BigDecimal {
    val highestPostage = highestPostage()
    val goodsTotal = totalOf()
    // Only the single highest postage is added, not a sum: postages 5 and 12 with a goods total of
    // 100 give 112.
    return highestPostage.add(goodsTotal.toBigDecimal())
}
