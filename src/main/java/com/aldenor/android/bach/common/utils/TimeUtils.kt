package com.aldenor.android.bach.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats a duration in milliseconds with a date pattern such as "mm:ss"; the pattern's fields
 * count from zero (UTC), so 83_000 gives "01:23".
 */
class TimeUtils private constructor() {
    companion object {
        val instance = TimeUtils()
    }

    fun format(ms: Int, pattern: String): String {
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(ms.toLong()))
    }
}
