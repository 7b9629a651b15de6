/*
 * Provides the Room database that backs PersonalDb. createOpenHelper() builds a helper whose
 * delegate creates the tables on a new file, drops them, checks an existing Good table against the
 * expected columns, and on open stores the database and starts invalidation tracking before
 * running callbacks. The invalidation tracker watches Good, the table that the LiveData queries in
 * GoodDaoImpl observe. getGoodDao() creates one GoodDaoImpl lazily and hands that same instance to
 * every caller.
 */
package com.cloud.anybuy.v2.repository.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Database with one table, Good; the open helper built in createOpenHelper() creates, drops and
 * checks that table.
 */
public class PersonalDb_Impl extends PersonalDb {
    /**
     * volatile so that a DAO stored inside the synchronized block in getGoodDao() is seen by
     * threads that read the field without the lock.
     */
    private volatile GoodDao _goodDao;

    /**
     * The helper is named and given a context from the configuration and built by the
     * configuration's own factory; the delegate is created with version 3.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash literal after the callback is the same string that createAllTables()
        // writes into room_master_table; a schema change has to update both together.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names and NOT NULL flags here are mirrored by the expected-column map in
                // validateMigration(), which throws if the table on disk differs.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Good` (`id` TEXT NOT NULL, `goodsNumber` TEXT NOT NULL, `userId` TEXT, `name` TEXT NOT NULL, `goodsTypeParent` TEXT NOT NULL, `goodsTypeParentName` TEXT, `goodsTypeChildren` TEXT NOT NULL, `goodsTypeChildrenName` TEXT, `title` TEXT NOT NULL, `picture0` TEXT NOT NULL, `picture1` TEXT NOT NULL, `picture2` TEXT NOT NULL, `status` INTEGER NOT NULL, `service` TEXT NOT NULL, `createTime` TEXT NOT NULL, `modifyTime` TEXT NOT NULL, `recommendType` INTEGER NOT NULL, `priceList` TEXT NOT NULL, `details` TEXT, `monthSales` INTEGER, `format` TEXT, `number` INTEGER, PRIMARY KEY(`id`))");
                // room_master_table holds the schema identity hash in a single row, keyed by id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row with id 42 even when createAllTables() runs
                // against a table that already holds one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d89ffa11416a87bfd2b6a63f230a2d99\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only Good is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `Good`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null, and then the loop is skipped; otherwise each entry gets
                // onCreate(_db) in list order.
                if (PersonalDb_Impl.this.mCallbacks != null) {
                    int _size = PersonalDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PersonalDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned first, before the invalidation tracker and any callback runs.
                PersonalDb_Impl.this.mDatabase = _db;
                // Tracking starts on this database so that later writes to Good reach the
                // observers registered by GoodDaoImpl's LiveData.
                PersonalDb_Impl.this.internalInitInvalidationTracker(_db);
                if (PersonalDb_Impl.this.mCallbacks != null) {
                    int _size = PersonalDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PersonalDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The capacity of 22 matches the number of columns added below.
                HashMap<String, TableInfo.Column> _columnsGood = new HashMap<>(22);
                // The last argument is the primary-key position: 1 for id, 0 for every other
                // column; the third is the NOT NULL flag.
                _columnsGood.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsGood.put("goodsNumber", new TableInfo.Column("goodsNumber", "TEXT", true, 0));
                _columnsGood.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
                _columnsGood.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsGood.put("goodsTypeParent", new TableInfo.Column("goodsTypeParent", "TEXT", true, 0));
                _columnsGood.put("goodsTypeParentName", new TableInfo.Column("goodsTypeParentName", "TEXT", false, 0));
                _columnsGood.put("goodsTypeChildren", new TableInfo.Column("goodsTypeChildren", "TEXT", true, 0));
                _columnsGood.put("goodsTypeChildrenName", new TableInfo.Column("goodsTypeChildrenName", "TEXT", false, 0));
                _columnsGood.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsGood.put("picture0", new TableInfo.Column("picture0", "TEXT", true, 0));
                _columnsGood.put("picture1", new TableInfo.Column("picture1", "TEXT", true, 0));
                _columnsGood.put("picture2", new TableInfo.Column("picture2", "TEXT", true, 0));
                _columnsGood.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsGood.put("service", new TableInfo.Column("service", "TEXT", true, 0));
                _columnsGood.put("createTime", new TableInfo.Column("createTime", "TEXT", true, 0));
                _columnsGood.put("modifyTime", new TableInfo.Column("modifyTime", "TEXT", true, 0));
                _columnsGood.put("recommendType", new TableInfo.Column("recommendType", "INTEGER", true, 0));
                _columnsGood.put("priceList", new TableInfo.Column("priceList", "TEXT", true, 0));
                _columnsGood.put("details", new TableInfo.Column("details", "TEXT", false, 0));
                _columnsGood.put("monthSales", new TableInfo.Column("monthSales", "INTEGER", false, 0));
                _columnsGood.put("format", new TableInfo.Column("format", "TEXT", false, 0));
                _columnsGood.put("number", new TableInfo.Column("number", "INTEGER", false, 0));
                // Empty sets mean the expected table has no foreign keys and no indices.
                HashSet<TableInfo.ForeignKey> _foreignKeysGood = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesGood = new HashSet<>(0);
                TableInfo _infoGood = new TableInfo("Good", _columnsGood, _foreignKeysGood, _indicesGood);
                // Reads the table as it actually exists in the opened database, for comparison
                // with the expected description.
                TableInfo _existingGood = TableInfo.read(_db, "Good");
                // Any difference in a column's name, type, NOT NULL flag or key position makes
                // equals() fail, and opening stops with an exception that shows both descriptions.
                if (!_infoGood.equals(_existingGood)) {
                    throw new IllegalStateException("Migration didn't properly handle Good(com.cloud.anybuy.v2.repository.api.Good).\n Expected:\n" + _infoGood + "\n Found:\n" + _existingGood);
                }
            }
        }, "d89ffa11416a87bfd2b6a63f230a2d99", "b8c4480a86f6a0a852f8e7046ea5cfe4");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Rows are deleted but the table stays, so the schema and room_master_table are untouched;
        // if the delete throws, the transaction ends without success and nothing is removed.
        beginTransaction();
        try {
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Good`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Good is the only table tracked; the observers in GoodDaoImpl register for this table.
        return new InvalidationTracker(this, "Good");
    }

    @Override
    public GoodDao getGoodDao() {
        // The read without the lock serves the common case; the second check under the lock stops
        // two threads from each building their own DAO.
        if (this._goodDao != null) {
            return this._goodDao;
        }
        synchronized (this) {
            if (this._goodDao == null) {
                this._goodDao = new GoodDaoImpl(this);
            }
            return this._goodDao;
        }
    }
}
