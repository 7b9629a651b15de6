/*
 * Room database that holds only the Good table, with price lists stored as JSON text.
 */
package com.cloud.anybuy.v2.repository.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import com.cloud.anybuy.v2.repository.api.Good

/**
 * Raising this version drops all stored data, because the builder uses a destructive fallback.
 */
@Database(entities = arrayOf(Good::class),version = 3,exportSchema = false)
@TypeConverters(PriceListConverter::class)
abstract class PersonalDb: RoomDatabase() {

    abstract fun getGoodDao(): GoodDao

}
