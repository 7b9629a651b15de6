/*
 * Reads and writes Good rows in the Room database given to the constructor. Writes go through two
 * statement adapters built once in the constructor: an insert-or-replace that binds all 22
 * columns, and a delete keyed on id. Each write method wraps its adapter call in its own
 * transaction. getGoodCount and getAllGoods return LiveData that reruns its query whenever the
 * invalidation tracker reports a change. getGood runs its query at once and releases its statement
 * straight after. priceList passes through the shared converter when written and when read.
 */
package com.cloud.anybuy.v2.repository.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.cloud.anybuy.v2.repository.api.Good;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GoodDaoImpl implements GoodDao {
    /**
     * Owner of every transaction, query and invalidation tracker used here; each method reaches
     * the database only through this field.
     */
    private final RoomDatabase database;
    /**
     * Built once and reused by both save methods; it prepares the insert text from createQuery()
     * and fills it through bind().
     */
    private final EntityInsertionAdapter<Good> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Good> deletionAdapter;
    /**
     * One converter instance writes priceList with toJson and reads it back with fromJson, so the
     * two forms must round-trip.
     */
    private final PriceListConverter priceConverter = new PriceListConverter();

    public GoodDaoImpl(RoomDatabase database) {
        this.database = database;
        // The bind order must match createQuery(): index n in bind() fills the nth column named
        // there, so adding or moving a column means changing both in step.
        this.insertionAdapter = new EntityInsertionAdapter<Good>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a save with an existing id overwrite that row instead of
                // failing on the primary key.
                return "INSERT OR REPLACE INTO `Good`(`id`,`goodsNumber`,`userId`,`name`,`goodsTypeParent`,`goodsTypeParentName`,`goodsTypeChildren`,`goodsTypeChildrenName`,`title`,`picture0`,`picture1`,`picture2`,`status`,`service`,`createTime`,`modifyTime`,`recommendType`,`priceList`,`details`,`monthSales`,`format`,`number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Good value) {
                // Each reference field binds NULL when absent. Many of these columns are declared
                // NOT NULL in PersonalDb_Impl, so a null in, for example, name reaches SQLite as
                // NULL and the insert is rejected.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getGoodsNumber() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getGoodsNumber());
                }
                if (value.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserId());
                }
                if (value.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getName());
                }
                if (value.getGoodsTypeParent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getGoodsTypeParent());
                }
                if (value.getGoodsTypeParentName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getGoodsTypeParentName());
                }
                if (value.getGoodsTypeChildren() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getGoodsTypeChildren());
                }
                if (value.getGoodsTypeChildrenName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getGoodsTypeChildrenName());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getTitle());
                }
                if (value.getPicture0() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getPicture0());
                }
                if (value.getPicture1() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getPicture1());
                }
                if (value.getPicture2() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getPicture2());
                }
                // status and recommendType (bound further down) get no null branch and are passed
                // straight to bindLong.
                statement.bindLong(13, value.getStatus());
                if (value.getService() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getService());
                }
                if (value.getCreateTime() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getCreateTime());
                }
                if (value.getModifyTime() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getModifyTime());
                }
                statement.bindLong(17, value.getRecommendType());
                // priceList is stored as the converter's JSON text; if toJson returns null the
                // column gets NULL, which the NOT NULL priceList column refuses.
                String _tmp = GoodDaoImpl.this.priceConverter.toJson(value.getPriceList());
                if (_tmp == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, _tmp);
                }
                if (value.getDetails() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getDetails());
                }
                if (value.getMonthSales() == null) {
                    statement.bindNull(20);
                } else {
                    // monthSales and number are boxed Integers: null binds NULL, otherwise
                    // intValue() is widened to a long for bindLong.
                    statement.bindLong(20, value.getMonthSales().intValue());
                }
                if (value.getFormat() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getFormat());
                }
                if (value.getNumber() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, value.getNumber().intValue());
                }
            }
        };
        // Only the id is bound, so deletion matches on the primary key alone and every other field
        // of the passed Good is ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Good>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Good` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Good value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
            }
        };
    }

    @Override
    public void saveGood(Good good) {
        // endTransaction() sits in finally, so it runs even when the adapter call throws;
        // setTransactionSuccessful() is reached only after the adapter call returns normally.
        this.database.beginTransaction();
        try {
            // Saving a Good whose id is already stored replaces the earlier row, because of the
            // INSERT OR REPLACE query.
            this.insertionAdapter.insert(good);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The whole list goes into one transaction; if any insert throws, setTransactionSuccessful is
     * skipped and none of the batch is committed.
     */
    @Override
    public void saveGoods(List<Good> goods) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(goods);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * A Good whose id matches no row deletes nothing and raises no error.
     */
    @Override
    public void deleteGood(Good good) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(good);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * If handleMultiple throws partway, the transaction ends without success, so deletions already
     * done for earlier items are rolled back.
     */
    @Override
    public void deleteGoods(List<Good> list) {
        this.database.beginTransaction();
        try {
            // The whole list is handled in one transaction, not one per item.
            this.deletionAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The count is not read when this method is called; it is read in compute(), which
     * ComputableLiveData runs once the LiveData is active and again after each invalidate().
     */
    @Override
    public LiveData<Integer> getGoodCount() {
        // id is the NOT NULL primary key, so COUNT(id) equals the number of rows.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM GOOD", 0);
        return new ComputableLiveData<Integer>() {
            // The strong reference held here keeps the observer alive, since the tracker only
            // holds it weakly through addWeakObserver.
            InvalidationTracker.Observer observer;

            @Override
            protected Integer compute() {
                // The observer is created and registered once, on the first compute() call; later
                // calls reuse it. Any notification invalidates, whatever table names the set holds.
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("GOOD") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> set) {
                            invalidate();
                        }
                    };
                    // Registration happens inside compute(), so change notifications start only
                    // after the first computation.
                    GoodDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor _cursor = GoodDaoImpl.this.database.query(_statement);
                try {
                    // A COUNT query always returns one row, so an empty table gives 0 rather than
                    // null; _result stays null only if there were no row or the value were NULL.
                    Integer _result = null;
                    if (_cursor.moveToFirst()) {
                        if (!_cursor.isNull(0)) {
                            _result = Integer.valueOf(_cursor.getInt(0));
                        }
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query object stays alive for the whole life of this LiveData; it is released
                // only at finalization, not after each read.
                _statement.release();
            }
        }.getLiveData();

    }

    /**
     * Delivers the full table as a new list on each compute(); any change reported for Good
     * triggers a recompute, and the whole table is read again.
     */
    @Override
    public LiveData<List<Good>> getAllGoods() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Good", 0);
        return new ComputableLiveData<List<Good>>() {
            InvalidationTracker.Observer observer;

            @Override
            protected List<Good> compute() {
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("Good") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> set) {
                            invalidate();
                        }
                    };
                    GoodDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor _cursor = GoodDaoImpl.this.database.query(_statement);
                try {
                    // Column indices are looked up by name once, before the loop;
                    // getColumnIndexOrThrow throws if a column is missing, so a table without any
                    // of these 22 columns fails the whole read.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfGoodsNumber = _cursor.getColumnIndexOrThrow("goodsNumber");
                    int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfGoodsTypeParent = _cursor.getColumnIndexOrThrow("goodsTypeParent");
                    int _cursorIndexOfGoodsTypeParentName = _cursor.getColumnIndexOrThrow("goodsTypeParentName");
                    int _cursorIndexOfGoodsTypeChildren = _cursor.getColumnIndexOrThrow("goodsTypeChildren");
                    int _cursorIndexOfGoodsTypeChildrenName = _cursor.getColumnIndexOrThrow("goodsTypeChildrenName");
                    int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfPicture0 = _cursor.getColumnIndexOrThrow("picture0");
                    int _cursorIndexOfPicture1 = _cursor.getColumnIndexOrThrow("picture1");
                    int _cursorIndexOfPicture2 = _cursor.getColumnIndexOrThrow("picture2");
                    int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    int _cursorIndexOfService = _cursor.getColumnIndexOrThrow("service");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
                    int _cursorIndexOfRecommendType = _cursor.getColumnIndexOrThrow("recommendType");
                    int _cursorIndexOfPriceList = _cursor.getColumnIndexOrThrow("priceList");
                    int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
                    int _cursorIndexOfMonthSales = _cursor.getColumnIndexOrThrow("monthSales");
                    int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
                    int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
                    // Presized to the row count; an empty table returns an empty list, never null.
                    List<Good> _result = new ArrayList<>(_cursor.getCount());
                    // From its starting position the cursor visits each row once, in the order the
                    // query returns.
                    while (_cursor.moveToNext()) {
                        // Arguments follow the table's column order. Text columns use getString,
                        // which gives null for NULL; monthSales and number check isNull first so
                        // NULL becomes a null Integer instead of 0; status and recommendType are
                        // read with getInt and no null check; priceList is rebuilt by fromJson.
                        Good _item = new Good(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfGoodsNumber), _cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfGoodsTypeParent), _cursor.getString(_cursorIndexOfGoodsTypeParentName), _cursor.getString(_cursorIndexOfGoodsTypeChildren), _cursor.getString(_cursorIndexOfGoodsTypeChildrenName), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfPicture0), _cursor.getString(_cursorIndexOfPicture1), _cursor.getString(_cursorIndexOfPicture2), _cursor.getInt(_cursorIndexOfStatus), _cursor.getString(_cursorIndexOfService), _cursor.getString(_cursorIndexOfCreateTime), _cursor.getString(_cursorIndexOfModifyTime), _cursor.getInt(_cursorIndexOfRecommendType), GoodDaoImpl.this.priceConverter.fromJson(_cursor.getString(_cursorIndexOfPriceList)), _cursor.getString(_cursorIndexOfDetails), _cursor.isNull(_cursorIndexOfMonthSales) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfMonthSales)), _cursor.getString(_cursorIndexOfFormat), _cursor.isNull(_cursorIndexOfNumber) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfNumber)));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Runs on the calling thread and returns a single snapshot; unlike the LiveData methods it
     * does not update when the table changes later.
     */
    @Override
    public Good getGood(String id) {
        Good _result;
        // The second argument is the number of ? slots in the query, here 1 for id.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Good where id=?", 1);
        // A null id binds NULL, and since id = NULL is never true in SQL, such a lookup finds no
        // row and returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGoodsNumber = _cursor.getColumnIndexOrThrow("goodsNumber");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfGoodsTypeParent = _cursor.getColumnIndexOrThrow("goodsTypeParent");
            int _cursorIndexOfGoodsTypeParentName = _cursor.getColumnIndexOrThrow("goodsTypeParentName");
            int _cursorIndexOfGoodsTypeChildren = _cursor.getColumnIndexOrThrow("goodsTypeChildren");
            int _cursorIndexOfGoodsTypeChildrenName = _cursor.getColumnIndexOrThrow("goodsTypeChildrenName");
            int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            int _cursorIndexOfPicture0 = _cursor.getColumnIndexOrThrow("picture0");
            int _cursorIndexOfPicture1 = _cursor.getColumnIndexOrThrow("picture1");
            int _cursorIndexOfPicture2 = _cursor.getColumnIndexOrThrow("picture2");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfService = _cursor.getColumnIndexOrThrow("service");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            int _cursorIndexOfRecommendType = _cursor.getColumnIndexOrThrow("recommendType");
            int _cursorIndexOfPriceList = _cursor.getColumnIndexOrThrow("priceList");
            int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
            int _cursorIndexOfMonthSales = _cursor.getColumnIndexOrThrow("monthSales");
            int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
            int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            // Only the first row is read; id is the primary key, so at most one row can match.
            if (_cursor.moveToFirst()) {
                _result = new Good(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfGoodsNumber), _cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfGoodsTypeParent), _cursor.getString(_cursorIndexOfGoodsTypeParentName), _cursor.getString(_cursorIndexOfGoodsTypeChildren), _cursor.getString(_cursorIndexOfGoodsTypeChildrenName), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfPicture0), _cursor.getString(_cursorIndexOfPicture1), _cursor.getString(_cursorIndexOfPicture2), _cursor.getInt(_cursorIndexOfStatus), _cursor.getString(_cursorIndexOfService), _cursor.getString(_cursorIndexOfCreateTime), _cursor.getString(_cursorIndexOfModifyTime), _cursor.getInt(_cursorIndexOfRecommendType), this.priceConverter.fromJson(_cursor.getString(_cursorIndexOfPriceList)), _cursor.getString(_cursorIndexOfDetails), _cursor.isNull(_cursorIndexOfMonthSales) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfMonthSales)), _cursor.getString(_cursorIndexOfFormat), _cursor.isNull(_cursorIndexOfNumber) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfNumber)));
            } else {
                // No match gives null rather than an exception, so callers must check the result.
                _result = null;
            }
            return _result;
        } finally {
            // Here the statement is released as soon as the read ends, because no LiveData keeps
            // it for later recomputes.
            _cursor.close();
            _statement.release();
        }
    }
}
