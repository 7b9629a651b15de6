/*
 * Returns one Room database per file path, reusing a cached instance while it is open and
 * otherwise building and caching a new one. Each build uses a CipherOpenHelperFactory given the
 * config's password and parent directory, and permits main-thread queries.
 */
package com.jallalor.arch.persistence.store

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.jallalor.arch.persistence.store.cipher.CipherOpenHelperFactory
import com.orhanobut.logger.Logger
import java.io.File
import java.util.HashMap

object RoomManager {

    private val cache = HashMap<String, RoomDatabase?>()

    @Suppress("UNCHECKED_CAST")
    fun <T : RoomDatabase> getDatabase(context: Context, roomConfig: RoomConfig<T>): T {
        val database = cache[roomConfig.path]
        if (database == null || !database.isOpen) {
            val clazz = roomConfig.clazz
            val file = File(roomConfig.path)
            // For a path like /data/app/db/main.db, parent is /data/app/db and Room gets only
            // main.db as its name.
            val parent = file.parent
            val fileName = file.name
            val key = roomConfig.password
            val migrations = roomConfig.migrations
            Logger.d("###RoomManager create:$parent/$fileName")
            val factory = CipherOpenHelperFactory(key, parent)
            val builder = Room.databaseBuilder(context, clazz, fileName)
                    .openHelperFactory(factory)
                    .allowMainThreadQueries()
            // Without migrations, a schema version change drops and recreates the database.
            if (migrations != null) {
                builder.addMigrations(*migrations)
            } else {
                builder.fallbackToDestructiveMigration()
            }
            val result = builder.build()
            cache[roomConfig.path] = result
            return result
        } else {
            return database as T
        }
    }
}
