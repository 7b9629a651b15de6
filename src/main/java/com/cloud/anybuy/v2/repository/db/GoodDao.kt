/*
 * Room data access for the Good cart table: LiveData reads notify observers when the table
 * changes, while getGood runs synchronously so addToCart can merge quantities.
 */
package com.cloud.anybuy.v2.repository.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.cloud.anybuy.v2.repository.api.Good

@Dao
interface GoodDao {

    @Query("select * from `Good`")
    fun getAllGoods(): LiveData<List<Good>>

    /**
     * count(type) skips rows whose type is null.
     */
    @Query("SELECT count(type) FROM `Good`")
    fun getGoodCount(): LiveData<Int>

    @Query("select * from `Good` where id = :id")
    fun getGood(id: String): Good?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveGood(good: Good)

    /**
     * A row whose key already exists is overwritten instead of causing a failure.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveGoods(goods: List<Good>)

    @Delete
    fun deleteGood(good: Good)

    @Delete
    fun deleteGoods(goods: List<Good>)


}
