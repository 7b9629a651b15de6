/*
 * Property delegate over a Storage: the first read loads the key, keeping the constructor value if
 * storage returns null; later reads use the cached value, and writes update it and save.
 */
package com.jallalor.arch.persistence.store

import com.jallalor.arch.persistence.Storage
import java.lang.reflect.Type
import kotlin.reflect.KProperty

class PersistentProperty<T, R>(private val key: String,
                               private var value: R,
                               private val type: Type,
                               private val persistent: Storage) : Storage {

    private var initialized = false

    operator fun getValue(thisRef: T, property: KProperty<*>): R {
        if (!initialized) {
            value = load(key, type) ?: value
            initialized = true
        }
        return value
    }

    /**
     * A write before any read leaves initialized false, so the first read reloads the value just
     * saved.
     */
    operator fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        this.value = value
        save(key, value)
    }

    override fun save(key: String, value: Any?) {
        persistent.save(key, value)
    }

    override fun <R> load(key: String, type: Type): R? {
        return persistent.load(key, type)
    }
}
