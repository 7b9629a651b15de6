/*
 * JSON conversion through the shared gson, regex format checks, and lenient number parsing. Parse
 * failures are printed and become null or zero instead of being thrown.
 */
@file:JvmName("StringUtils")

package com.jallalor.arch.common.extensions

import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import java.io.File
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * Every Exception is caught. R comes from the call site, so a mismatch with type shows up only
 * where the result is used.
 */
fun <R> String.fromJson(type: Type): R? {
    return try {
        gson.fromJson<R>(this, type)
    }catch (e: Exception){
        e.printStackTrace()
        null
    }
}

/**
 * Only Gson's IO and syntax exceptions are caught here. Other exceptions propagate.
 */
inline fun <reified R> String.fromJson(clazz: Class<R>): R? {
    try {
        return gson.fromJson<R>(this, clazz)
    } catch (e: JsonIOException) {
        e.printStackTrace()
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
    }
    return null
}

fun Any.toJson(): String = gson.toJson(this)

fun String.isPhoneNumber(): Boolean{
    // Requires exactly 11 digits, so "12345678901" passes and "+12345678901" fails.
    return "\\d{11}".toRegex().matches(this)
}

fun String.isIdCard(): Boolean{
    // matches covers the whole string. It accepts 15 digits, 18 digits, 17 digits plus X or x, or
    // a 12-character masked form with four asterisks after the first four digits.
    return "(^\\d{15})|(^\\d{18})|(^\\d{17}(\\d|X|x))|(^[1-9]\\d{3}[*]{4}\\d{3}[0-9|X|x])".toRegex().matches(this)
}

fun String?.toBigDecimalOrZero(): BigDecimal{
    // The fallback has scale 1, so it is not equals to BigDecimal.ZERO but compareTo gives 0.
    return this?.toBigDecimalOrNull() ?: BigDecimal("0.0")
}

fun String?.toIntOrZero(): Int{
    return this?.let {
        // parseInt rejects decimals and surrounding spaces, so "1.5" or " 2" give 0.
        try {
            return@let Integer.parseInt(it);
        } catch (e: NumberFormatException) {
            e.printStackTrace();
        }
        return@let 0;
    } ?: 0;
}

fun String?.toDoubleOrZero(): Double{
    return this?.let {
        try {
            // Unlike parseInt, parseDouble trims surrounding whitespace first.
            return@let java.lang.Double.parseDouble(it);
        } catch (e: NumberFormatException) {
            e.printStackTrace();
        }
        return@let 0.0;
    } ?: 0.0;
}

fun String.isFileExists(): Boolean {
    // An empty path gives false without touching the file system.
    return this.isNotEmpty() && File(this).exists()
}

fun String.isDecimal(): Boolean {
    // A non-negative number without leading zeros and with at most two decimals: "0", "12.5" and
    // "3." pass, while "01" and "1.234" fail.
    return Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$").matcher(this).matches()
}

fun String.maskIdNumber(): String {
    // Each 11-digit run keeps its first 3 and last 2 digits, so "12345678901" becomes "123****01".
    // In an 18-digit number only the first 11 digits are masked.
    return replace("(\\d{3})\\d{6}(\\d{2})".toRegex(), "$1****$2");
}

fun String?.orEmpty(): String = this ?: ""
