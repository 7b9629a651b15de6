/*
 * Key-value persistence contract; load takes a reflective Type for typed reads.
 */
package com.jallalor.arch.persistence

import java.lang.reflect.Type

interface Storage {

    fun save(key: String, value: Any?)

    fun <R> load(key: String, type: Type): R?

}
