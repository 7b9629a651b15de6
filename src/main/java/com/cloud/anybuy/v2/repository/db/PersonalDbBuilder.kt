/*
 * Builds the PersonalDb instance and places Room's database file in a per-caller folder under the
 * app cache directory by wrapping the context. Main-thread queries are allowed, so synchronous
 * calls like getGood can run from any thread, and a schema version change wipes the data.
 */
package com.cloud.anybuy.v2.repository.db

import android.arch.persistence.room.Room
import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import com.jallalor.arch.common.AppCommon
import java.io.File

fun buildPersonalDb(context: Context = AppCommon.appContext, parentDirName: String, dbName: String = "personalv2.db"):PersonalDb
{
    // 数据库文件放在 cacheDir/parentDirName/dbName 下
    return Room.databaseBuilder(
        object : ContextWrapper(context) {
            // Ignores the name passed in by Room and opens cacheDir/parentDirName/dbName, for
            // example cacheDir/user1/personalv2.db.
            override fun openOrCreateDatabase(
                name: String?,
                mode: Int,
                factory: SQLiteDatabase.CursorFactory?,
                errorHandler: DatabaseErrorHandler?
            ): SQLiteDatabase {
                val dbPath: String = context.cacheDir.path + "/" + parentDirName + "/" + dbName
                println("###buildPersonalDb:" + dbPath)
                val file = File(dbPath)

                // SQLite does not create missing parent folders, so they are created first.
                if (!file.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                }
                return SQLiteDatabase.openOrCreateDatabase(dbPath, factory, errorHandler)
            }
        },
        PersonalDb::class.java, dbName
    ).allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
}
