package com.aldenor.android.bach.common.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date formats built in one place.
 */
object DateUtil {
    fun createSimpleDateFormat(pattern: String): SimpleDateFormat {
        return SimpleDateFormat(pattern, Locale.US)
    }
}
