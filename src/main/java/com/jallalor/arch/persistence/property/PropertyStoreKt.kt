/*
 * Adds typed put and get helpers to any PropertyStore. They encode values with one lazily created
 * Gson instance and decode them back, falling back to a caller default.
 */
package com.jallalor.arch.persistence.property

import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.LinkedHashMap

private val gson by lazy { Gson() }

fun <T> PropertyStore.putProperty(key: String, value: T?) {
    if (value != null) {
        put(Property(key, gson.toJson(value)))
    } else {
        put(Property(key, null))
    }
}

fun <R> PropertyStore.getProperty(key: String, defaultValue: R, type: Type): R {
    val value = get(key)?.value
    value?.run {
        try {
            val fromJson = gson.fromJson<R>(this, type)
            // The default is returned when the result is a LinkedHashMap or when parsing gives
            // null.
            return if (fromJson is LinkedHashMap<*, *>) defaultValue else fromJson ?: defaultValue
        } catch (e: Exception) {
            e.printStackTrace()
            return defaultValue
        }

    }
    return defaultValue
}
