/*
 * String helpers for length checks and for adding or stripping the URL_API resource/ prefix on
 * paths.
 */
package com.cloud.anybuy.v2.util

import com.cloud.anybuy.v2.repository.api.URL_API
import com.jallalor.arch.common.extensions.isFileExists

fun String.isLongEnough(): Boolean {
    return this.length >= 6
}

fun String.isFourCharacters(): Boolean {
    return this.length == 4
}

/**
 * A null path is concatenated as the text null.
 */
fun toResourceUrl(path:String?):String {
    return URL_API + "resource/" + path
}

fun String.stripResourceUrl(): String {
    return this.replace(URL_API + "resource/","")
}

/**
 * Local file paths and already-prefixed strings pass through unchanged; anything else gets the
 * prefix.
 */
fun String.ensureResourceUrl(): String {
    if (this.isFileExists()) {
        return this
    }
   return when {
       this.startsWith(URL_API + "resource/") -> {
           this
       }
       else -> {
           URL_API + "resource/" + this
       }
   }
}
