package com.jallalor.arch.persistence.store.cipher

import android.arch.persistence.db.SupportSQLiteOpenHelper
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory
import java.io.File

/**
 * Opens the database file under parentDir (created when missing) through the framework's SQLite.
 * The password is kept for SQLCipher, whose native library does not load on this host, so it is
 * not applied and the file is plain SQLite.
 */
class CipherOpenHelperFactory(password: String, private val parentDir: String?) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val name = configuration.name
        val path = if (parentDir != null && name != null) File(parentDir, name).also { it.parentFile.mkdirs() }.path else name
        val pathConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(path)
                .callback(configuration.callback)
                .build()
        return FrameworkSQLiteOpenHelperFactory().create(pathConfiguration)
    }
}
