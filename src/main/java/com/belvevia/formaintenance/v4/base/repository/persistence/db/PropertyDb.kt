/*
 * Stores values by key in a Room database that also serves as a Storage. save and load pass
 * straight to the PropertyStore DAO, and liveData wraps those same two calls in a
 * PersistentLiveData. The companion opens every instance through RoomManager, with a path built
 * from AppCommon.appContext, so AppCommon.init must have run first.
 */
package com.belvevia.formaintenance.v4.base.repository.persistence.db

import android.arch.persistence.room.RoomDatabase
import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.persistence.Storage
import com.jallalor.arch.persistence.property.PropertyStore
import com.jallalor.arch.persistence.property.getProperty
import com.jallalor.arch.persistence.property.putProperty
import com.jallalor.arch.persistence.store.PersistentLiveData
import com.jallalor.arch.persistence.store.RoomConfig
import com.jallalor.arch.persistence.store.RoomManager
import java.io.File
import java.lang.reflect.Type

/**
 * Key/value storage in the `PropertyEntity` table (PropertyDb_Impl): one default database, and one
 * per phone number.
 */
abstract class PropertyDb : RoomDatabase(), Storage {

    abstract fun propertyStore(): PropertyStore

    override fun save(key: String, value: Any?) {
        propertyStore().putProperty(key, value)
    }

    override fun <R> load(key: String, type: Type): R? = propertyStore().getProperty<R?>(key, null, type)

    /**
     * A LiveData that reads its first value from, and writes every value to, this database.
     */
    fun <T> liveData(key: String, type: Type): PersistentLiveData<T> = object : PersistentLiveData<T>(key, type) {
        override fun save(key: String, value: Any?) = this@PropertyDb.save(key, value)

        override fun <R> load(key: String, type: Type): R? = this@PropertyDb.load(key, type)
    }

    override fun clearAllTables() {
        // Deletes every row of PropertyEntity, the one table that save and load use.
        openHelper.writableDatabase.execSQL("DELETE FROM `PropertyEntity`")
    }

    companion object {
        private const val NAME = "property.db"

        @JvmStatic
        fun get(): PropertyDb = open(AppCommon.appContext.getDatabasePath(NAME))

        /**
         * An empty phone gives the default database.
         */
        @JvmStatic
        fun get(phone: String): PropertyDb = if (phone.isEmpty()) get() else open(File(AppCommon.appContext.getDatabasePath(phone), NAME))

        /**
         * Example: get() opens <databases>/property.db, while get("138") opens
         * <databases>/138/property.db, so each phone gets its own file.
         */
        private fun open(file: File): PropertyDb =
                RoomManager.getDatabase(AppCommon.appContext, RoomConfig(PropertyDb::class.java, file.path))
    }
}
