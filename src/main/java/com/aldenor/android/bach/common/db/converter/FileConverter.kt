/*
 * Room type converter that stores a File as its path string, writing an empty string for a null
 * File and reading an empty string back as null.
 */
package com.aldenor.android.bach.common.db.converter

import android.arch.persistence.room.TypeConverter
import java.io.File

class FileConverter {
    @TypeConverter
    fun toPath(file: File?): String {
        return file?.path ?: ""
    }

    @TypeConverter
    fun fromPath(value: String): File? {
        return if (value == "") null else File(value)
    }
}
