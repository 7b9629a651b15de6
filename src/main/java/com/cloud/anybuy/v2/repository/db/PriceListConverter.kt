package com.cloud.anybuy.v2.repository.db

import android.arch.persistence.room.TypeConverter
import com.cloud.anybuy.v2.repository.api.Price
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PriceListConverter {
    @TypeConverter
    fun fromJson(json: String?): List<Price>{
        // Gson needs this TypeToken to rebuild the elements as Price, not generic maps.
        val objectListType = object : TypeToken<List<Price>>(){
        }.type
        // A null column, or the text null stored from a null list, reads as an empty list.
        return Gson().fromJson(json,objectListType) ?: emptyList()
    }

    @TypeConverter
    fun toJson(data: List<Price>?): String{
        // A null list is stored as the text null.
        return Gson().toJson(data)
    }

}
