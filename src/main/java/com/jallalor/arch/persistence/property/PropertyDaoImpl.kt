/*
 * Reads and writes key/value rows by hand: put inserts one row inside a transaction, and get reads
 * one row back by key. Both go through the RoomDatabase passed in, which must contain the
 * PropertyEntity table.
 */
package com.jallalor.arch.persistence.property

import android.arch.persistence.db.SupportSQLiteStatement
import android.arch.persistence.room.EntityInsertionAdapter
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.RoomSQLiteQuery

/**
 * PropertyStore over the `PropertyEntity` table: propertyKey is the key, propertyValue holds
 * Property.value.
 */
class PropertyDaoImpl(private val database: RoomDatabase) : PropertyStore {

    private val insertionAdapter = object : EntityInsertionAdapter<Property>(database) {
        // With OR REPLACE, a row that conflicts on a unique key replaces the old row instead of
        // failing the insert.
        override fun createQuery() = "INSERT OR REPLACE INTO `PropertyEntity`(`propertyKey`,`propertyValue`) VALUES (?,?)"

        override fun bind(statement: SupportSQLiteStatement, value: Property) {
            statement.bindString(1, value.propertyKey)
            val propertyValue = value.value
            // A null value is stored as SQL NULL, which get reads back as null.
            if (propertyValue == null) statement.bindNull(2) else statement.bindString(2, propertyValue)
        }
    }

    override fun put(property: Property) {
        database.beginTransaction()
        try {
            insertionAdapter.insert(property)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun get(key: String): Property? {
        // This is a pooled query object; the finally block below releases it, with the cursor
        // closed, once reading is done.
        val query = RoomSQLiteQuery.acquire("SELECT `propertyKey`, `propertyValue` FROM `PropertyEntity` WHERE `propertyKey` = ?", 1)
        query.bindString(1, key)
        val cursor = database.query(query)
        try {
            // Only the first matching row is read, and no match gives null.
            return if (cursor.moveToFirst()) Property(cursor.getString(0), cursor.getString(1)) else null
        } finally {
            cursor.close()
            query.release()
        }
    }
}
