/*
 * Formats times three ways: as a relative "N units ago" string, as pattern text in GMT with
 * English names, and as an hours:minutes:seconds duration.
 */
package com.aldenor.android.bach.common.utils

import android.content.res.Resources
import com.aldenor.android.bach.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeFormatter {
    fun formatTime(time: Long, res: Resources): String {
        // time is in seconds and is compared with the current time in milliseconds. Months count
        // as 30 days and years as 360. Example: a gap of 90,000,000 ms gives 1 followed by the day
        // string.
        val current = System.currentTimeMillis() - time * 1000L

        // A time at or after now yields this fixed English text.
        if (current <= 0) {
            return "0 sec ago"
        } else if (current / 86400000L / 30L / 12L > 0) {
            return "${current / 86400000L / 30L / 12L} ${res.getString(R.string.common_year_diff)}"
        } else if (current / 86400000L / 30L > 0) {
            return "${current / 86400000L / 30L} ${res.getString(R.string.common_month_diff)}"
        } else if (current / 86400000L > 0) {
            return "${current / 86400000L} ${res.getString(R.string.common_day_diff)}"
        } else if (current / 3600000L > 0) {
            return "${current / 3600000L} ${res.getString(R.string.common_hrs_diff)}"
        } else if (current / 60000L > 0) {
            return "${current / 60000L} ${res.getString(R.string.common_minute_diff)}"
        } else if (current / 1000L >= 0) {
            return "${current / 1000L} ${res.getString(R.string.common_sec_diff)}"
        }
        return ""
    }

    fun formatTime(time: Long, pattern: String): String {
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return format.format(time) ?: ""
    }

    fun createTimeFormat(pattern: String): SimpleDateFormat {
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)  // 用这个格式，HH:mm:ss中，HH表示24小时，hh表示12小时。
        format.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return format
    }

    //毫秒数转为  HH:mm:ss
    fun getFormatTime(time: Long): String {
        // From a day upward, hours are printed in full and only the remainder is formatted:
        // 90,061,000 ms gives 25:01:01. Below a day, GMT formatting of the raw value shows
        // 3,661,000 ms as 01:01:01.
        if (time / 3600000 >= 24) { // 达到24小时
            var format = createTimeFormat("mm:ss")
            return "${time / 3600000}:${format.format(Date(time % 3600000))}" ?: ""
        } else {
            var format = createTimeFormat("HH:mm:ss")
            return format.format(Date(time)) ?: ""
        }
    }
}
