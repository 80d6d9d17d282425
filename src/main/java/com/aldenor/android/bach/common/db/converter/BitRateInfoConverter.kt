/*
 * Room type converter that maps BitRateInfo to and from a JSON column through CommonUtil.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import com.aldenor.android.bach.common.info.BitRateInfo
import com.aldenor.android.common.CommonUtil

class BitRateInfoConverter {
    @TypeConverter
    fun fromJson(json: String): BitRateInfo {
        // If parsing yields null, a default BitRateInfo is returned, so the entity always receives
        // a non-null object.
        return CommonUtil.fromJson(json, BitRateInfo::class.java) ?: BitRateInfo()
    }

    @TypeConverter
    fun toJson(value: BitRateInfo): String {
        return CommonUtil.toJson(value)
    }
}
