/*
 * Room type converter that maps UrlInfo to and from JSON through CommonUtil, and gives a default
 * UrlInfo instead of null when parsing returns null.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.CommonUtil

class UrlInfoConverter {
    @TypeConverter
    fun fromJson(value: String): UrlInfo {
        return CommonUtil.fromJson(value, UrlInfo::class.java) ?: UrlInfo()
    }

    @TypeConverter
    fun toJson(url: UrlInfo): String{
        return CommonUtil.toJson(url)
    }
}
