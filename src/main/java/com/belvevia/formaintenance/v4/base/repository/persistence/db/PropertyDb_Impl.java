/*
 * Room database implementation for one table, PropertyEntity, which maps a non-null text key to a
 * nullable text value. createOpenHelper creates the schema on first creation and checks it against
 * the expected columns during migration. On every open it records the database and starts
 * invalidation tracking before registered callbacks run. propertyStore hands out a single
 * PropertyDaoImpl built on this database.
 */
package com.belvevia.formaintenance.v4.base.repository.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.jallalor.arch.persistence.property.PropertyDaoImpl;
import com.jallalor.arch.persistence.property.PropertyStore;

import java.util.HashMap;
import java.util.HashSet;

public class PropertyDb_Impl extends PropertyDb {
    /**
     * Created lazily in propertyStore(), and volatile so the unsynchronized first read sees a
     * fully built instance.
     */
    private volatile PropertyStore propertyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 is passed to the delegate, and RoomOpenHelper compares the two hash
        // strings given after it with the one stored in room_master_table.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PropertyEntity` (`propertyKey` TEXT NOT NULL, `propertyValue` TEXT, PRIMARY KEY(`propertyKey`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 holds the schema identity hash, and INSERT OR REPLACE keeps a single
                // such row whenever tables are recreated.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bc31921eb1cfff39af8ba77fb1cef6c2\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped, so room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `PropertyEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The null check lets a database with no registered callbacks skip notification.
                if (PropertyDb_Impl.this.mCallbacks != null) {
                    int _size = PropertyDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PropertyDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference is stored and the invalidation tracker is set up before
                // user callbacks run, so any callback that queries through this database finds it
                // ready.
                PropertyDb_Impl.this.mDatabase = _db;
                PropertyDb_Impl.this.internalInitInvalidationTracker(_db);
                if (PropertyDb_Impl.this.mCallbacks != null) {
                    int _size = PropertyDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PropertyDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The expected shape has propertyKey as non-null TEXT at primary-key position 1
                // and propertyValue as nullable TEXT at position 0, meaning it is not part of the
                // key, with no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsPropertyEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsPropertyEntity.put("propertyKey", new TableInfo.Column("propertyKey", "TEXT", true, 1));
                _columnsPropertyEntity.put("propertyValue", new TableInfo.Column("propertyValue", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPropertyEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPropertyEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPropertyEntity = new TableInfo("PropertyEntity", _columnsPropertyEntity, _foreignKeysPropertyEntity, _indicesPropertyEntity);
                final TableInfo _existingPropertyEntity = TableInfo.read(_db, "PropertyEntity");
                // Any difference from the table read from the file, such as a missing column or
                // changed nullability, aborts opening with both descriptions in the message.
                if (!_infoPropertyEntity.equals(_existingPropertyEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle PropertyEntity(com.jallalor.arch.persistence.db.room.dao.PropertyEntity).\n"
                            + " Expected:\n" + _infoPropertyEntity + "\n"
                            + " Found:\n" + _existingPropertyEntity);
                }
            }
        }, "bc31921eb1cfff39af8ba77fb1cef6c2", "a51bdc4ea0ff421798833661731bf3c7");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The factory in the configuration supplies the real SQLite helper, and RoomOpenHelper is
        // its callback, so create, open and migration events reach the delegate above.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only PropertyEntity is observed, so writes to that table are what notify observers.
        return new InvalidationTracker(this, "PropertyEntity");
    }

    @Override
    public PropertyStore propertyStore() {
        // Once the store exists, this fast path skips the lock, and the recheck inside the lock
        // makes concurrent first calls still build only one PropertyDaoImpl.
        if (propertyDao != null) {
            return propertyDao;
        } else {
            synchronized (this) {
                if (propertyDao == null) {
                    propertyDao = new PropertyDaoImpl(this);
                }
                return propertyDao;
            }
        }
    }
}
