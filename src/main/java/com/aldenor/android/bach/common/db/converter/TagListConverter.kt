/*
 * Room type converter that stores a list of tag strings as one JSON array column.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import com.aldenor.android.common.CommonUtil
import com.google.gson.reflect.TypeToken

class TagListConverter {
    /**
     * TypeToken keeps the generic ArrayList<String> type, which a plain class literal would lose
     * to erasure.
     */
    private val tagType = object : TypeToken<ArrayList<String>>() {}.type

    @TypeConverter
    fun fromJson(value: String): ArrayList<String> {
        // A null parse result becomes an empty list.
        return CommonUtil.fromJson<ArrayList<String>>(value, (tagType))  ?: arrayListOf()
    }

    @TypeConverter
    fun toJson(tags: ArrayList<String>): String{
        return CommonUtil.toJson(tags)
    }
}
