/*
 * Room type converter that maps VideoInfo to and from JSON through CommonUtil, and falls back to a
 * default VideoInfo when parsing returns null.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import com.aldenor.android.bach.common.info.VideoInfo
import com.aldenor.android.common.CommonUtil

class VideoInfoConverter {
    @TypeConverter
    fun fromJson(value: String): VideoInfo {
        return CommonUtil.fromJson(value, VideoInfo::class.java) ?: VideoInfo()
    }

    @TypeConverter
    fun toJson(url: VideoInfo): String{
        return CommonUtil.toJson(url)
    }
}
