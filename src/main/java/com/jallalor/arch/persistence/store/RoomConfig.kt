/*
 * Room database settings whose equality depends only on path, so two configs with different
 * classes or passwords but the same path compare equal.
 */
package com.jallalor.arch.persistence.store

import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration

open class RoomConfig<T : RoomDatabase>(val clazz: Class<T>,
                                        val path: String,
                                        val password: String = "",
                                        val migrations: Array<Migration>? = null) {
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is RoomConfig<*>) {
            this.path == other.path
        } else {
            // Reached for null or non-RoomConfig arguments, giving false.
            super.equals(other)
        }
    }
}
