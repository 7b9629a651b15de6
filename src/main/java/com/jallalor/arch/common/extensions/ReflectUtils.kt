@file:JvmName("ReflectUtils")

package com.jallalor.arch.common.extensions

import java.lang.reflect.Field

/**
 * The field of that name in obj's class or its superclasses, private ones included.
 */
private fun findField(obj: Any, name: String): Field? {
    var clazz: Class<*>? = obj.javaClass
    while (clazz != null) {
        try {
            return clazz.getDeclaredField(name).apply { isAccessible = true }
        } catch (e: NoSuchFieldException) {
            clazz = clazz.superclass
        }
    }
    return null
}

/**
 * Null when there is no such field.
 */
fun getFieldValue(obj: Any, name: String): Any? = findField(obj, name)?.get(obj)

/**
 * Does nothing when there is no such field.
 */
fun setFieldValue(obj: Any, name: String, value: Any?) {
    findField(obj, name)?.set(obj, value)
}
