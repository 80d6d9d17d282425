/*
 * Room type converter that stores a QUALITY value by its constant name.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import com.aldenor.android.bach.common.info.QUALITY
import com.bytedance.common.utility.f

class QualityConverter {
    @TypeConverter
    fun fromName(value: String): QUALITY {
        // A stored name that matches no QUALITY constant is logged and read back as
        // QUALITY.higher, so the row still loads instead of throwing.
        return try {
            QUALITY.valueOf(value)
        } catch (e: Exception) {
            f.e("异常数据", e.message)
            QUALITY.higher
        }
    }

    @TypeConverter
    fun toName(value: QUALITY): String {
        return value.name
    }
}
