package com.cloud.anybuy.v2.repository.db;

import android.arch.persistence.room.f;
import android.arch.persistence.room.h;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Database with one table, Good; the open helper built in b() creates, drops and checks that
 * table.
 */
public class PersonalDb_Impl extends PersonalDb {
    private volatile GoodDao _goodDao;

    @Override
    protected android.arch.persistence.a.c_2 b(android.arch.persistence.room.a_2 configuration) {
        // The first hash literal after the callback is the same string that b() writes into
        // room_master_table; a schema change has to update both together.
        final h _openHelper = new h(configuration, new h.a_2(2) {
            @Override
            public void b(android.arch.persistence.a.b_2 _db) {
                // Column names and NOT NULL flags here are mirrored by the expected-column map in
                // e(), which throws if the table on disk differs.
                _db.c("CREATE TABLE IF NOT EXISTS `Good` (`id` TEXT NOT NULL, `goodsNumber` TEXT NOT NULL, `userId` TEXT, `name` TEXT NOT NULL, `goodsTypeParent` TEXT NOT NULL, `goodsTypeParentName` TEXT, `goodsTypeChildren` TEXT NOT NULL, `goodsTypeChildrenName` TEXT, `title` TEXT NOT NULL, `picture0` TEXT NOT NULL, `picture1` TEXT NOT NULL, `picture2` TEXT NOT NULL, `status` INTEGER NOT NULL, `service` TEXT NOT NULL, `createTime` TEXT NOT NULL, `modifyTime` TEXT NOT NULL, `recommendType` INTEGER NOT NULL, `priceList` TEXT NOT NULL, `details` TEXT, `monthSales` INTEGER, `format` TEXT, `number` INTEGER, PRIMARY KEY(`id`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row with id 42 even when b() runs against a
                // table that already holds one.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d89ffa11416a87bfd2b6a63f230a2d99\")");
            }

            @Override
            public void a(android.arch.persistence.a.b_2 _db) {
                // Only Good is dropped; room_master_table is left in place.
                _db.c("DROP TABLE IF EXISTS `Good`");
            }

            @Override
            protected void d(android.arch.persistence.a.b_2 _db) {
                // c may be null, and then the loop is skipped; otherwise each entry gets a(_db) in
                // list order.
                if (PersonalDb_Impl.this.c != null) {
                    int _size = PersonalDb_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f.b_2) PersonalDb_Impl.this.c.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.persistence.a.b_2 _db) {
                // Field a is assigned first, before a(_db) and any callback runs.
                PersonalDb_Impl.this.a = _db;
                PersonalDb_Impl.this.a(_db);
                if (PersonalDb_Impl.this.c != null) {
                    int _size = PersonalDb_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f.b_2) PersonalDb_Impl.this.c.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.persistence.a.b_2 _db) {
                // Capacity 22 equals the column count. The boolean is true exactly for the NOT
                // NULL columns of the CREATE statement, and the last argument is 1 only for id,
                // the primary key.
                HashMap<String, android.arch.persistence.room.b.b_2.a_2> _columnsGood = new HashMap<>(22);
                _columnsGood.put("id", new android.arch.persistence.room.b.b_2.a_2("id", "TEXT", true, 1));
                _columnsGood.put("goodsNumber", new android.arch.persistence.room.b.b_2.a_2("goodsNumber", "TEXT", true, 0));
                _columnsGood.put("userId", new android.arch.persistence.room.b.b_2.a_2("userId", "TEXT", false, 0));
                _columnsGood.put("name", new android.arch.persistence.room.b.b_2.a_2("name", "TEXT", true, 0));
                _columnsGood.put("goodsTypeParent", new android.arch.persistence.room.b.b_2.a_2("goodsTypeParent", "TEXT", true, 0));
                _columnsGood.put("goodsTypeParentName", new android.arch.persistence.room.b.b_2.a_2("goodsTypeParentName", "TEXT", false, 0));
                _columnsGood.put("goodsTypeChildren", new android.arch.persistence.room.b.b_2.a_2("goodsTypeChildren", "TEXT", true, 0));
                _columnsGood.put("goodsTypeChildrenName", new android.arch.persistence.room.b.b_2.a_2("goodsTypeChildrenName", "TEXT", false, 0));
                _columnsGood.put("title", new android.arch.persistence.room.b.b_2.a_2("title", "TEXT", true, 0));
                _columnsGood.put("picture0", new android.arch.persistence.room.b.b_2.a_2("picture0", "TEXT", true, 0));
                _columnsGood.put("picture1", new android.arch.persistence.room.b.b_2.a_2("picture1", "TEXT", true, 0));
                _columnsGood.put("picture2", new android.arch.persistence.room.b.b_2.a_2("picture2", "TEXT", true, 0));
                _columnsGood.put("status", new android.arch.persistence.room.b.b_2.a_2("status", "INTEGER", true, 0));
                _columnsGood.put("service", new android.arch.persistence.room.b.b_2.a_2("service", "TEXT", true, 0));
                _columnsGood.put("createTime", new android.arch.persistence.room.b.b_2.a_2("createTime", "TEXT", true, 0));
                _columnsGood.put("modifyTime", new android.arch.persistence.room.b.b_2.a_2("modifyTime", "TEXT", true, 0));
                _columnsGood.put("recommendType", new android.arch.persistence.room.b.b_2.a_2("recommendType", "INTEGER", true, 0));
                _columnsGood.put("priceList", new android.arch.persistence.room.b.b_2.a_2("priceList", "TEXT", true, 0));
                _columnsGood.put("details", new android.arch.persistence.room.b.b_2.a_2("details", "TEXT", false, 0));
                _columnsGood.put("monthSales", new android.arch.persistence.room.b.b_2.a_2("monthSales", "INTEGER", false, 0));
                _columnsGood.put("format", new android.arch.persistence.room.b.b_2.a_2("format", "TEXT", false, 0));
                _columnsGood.put("number", new android.arch.persistence.room.b.b_2.a_2("number", "INTEGER", false, 0));
                // No foreign keys or indices are expected, so both sets start empty.
                HashSet<android.arch.persistence.room.b.b_2.b_3> _foreignKeysGood = new HashSet<>(0);
                HashSet<android.arch.persistence.room.b.b_2.d> _indicesGood = new HashSet<>(0);
                android.arch.persistence.room.b.b_2 _infoGood = new android.arch.persistence.room.b.b_2("Good", _columnsGood, _foreignKeysGood, _indicesGood);
                android.arch.persistence.room.b.b_2 _existingGood = android.arch.persistence.room.b.b_2.a(_db, "Good");
                // Any difference between expected and actual table info throws, printing both so
                // the mismatched column can be found.
                if (!_infoGood.equals(_existingGood)) {
                    throw new IllegalStateException("Migration didn't properly handle Good(com.cloud.anybuy.v2.repository.api.Good).\n Expected:\n" + _infoGood + "\n Found:\n" + _existingGood);
                }
            }
        }, "d89ffa11416a87bfd2b6a63f230a2d99", "b8c4480a86f6a0a852f8e7046ea5cfe4");
        android.arch.persistence.a.c_2.b_2 _sqliteConfig = android.arch.persistence.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openHelper).a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    protected android.arch.persistence.room.d c() {
        return new android.arch.persistence.room.d(this, "Good");
    }

    @Override
    public GoodDao getGoodDao() {
        if (this._goodDao != null) {
            return this._goodDao;
        }
        // Double-checked creation: the volatile field makes a reference written inside the lock
        // visible to the unlocked read above, and the second null check stops two threads that
        // both saw null from building two instances.
        synchronized (this) {
            if (this._goodDao == null) {
                this._goodDao = new GoodDaoImpl(this);
            }
            return this._goodDao;
        }
    }
}
