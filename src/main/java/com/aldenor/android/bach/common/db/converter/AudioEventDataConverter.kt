/*
 * Room type converter that stores an AudioEventData as a JSON string column through CommonUtil and
 * reads it back, passing null through unchanged in both directions.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.common.CommonUtil

class AudioEventDataConverter {
    @TypeConverter
    fun toJson(audioEventData: AudioEventData?): String? {
        return audioEventData?.let { CommonUtil.toJson(it) }
    }

    @TypeConverter
    fun fromJson(value: String?): AudioEventData? {
        return value?.let { CommonUtil.fromJson(it, AudioEventData::class.java) }
    }
}
