/*
 * Decides whether downloads are allowed, combining AppConfig's download permission with a
 * once-per-day block kept as a date string. recordDownloadToday stores today's date, which makes
 * hasQuotaLeft false until the formatted date changes or resetDailyQuota clears it.
 */
package com.aldenor.android.bach.device

import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.utils.DateUtil
import com.aldenor.android.common.AppUtil
import java.util.Date

object DownloadQuotaManager {

    var downloadCount = 0

    private var lastDownloadDate = ""

    fun isDownloadAllowed(): Boolean {
        return AppConfig.isDownloadPermission() && hasQuotaLeft()
    }

    /**
     * Returns null when downloading is allowed; a missing permission is reported before an
     * exhausted quota.
     */
    fun getQuotaMessage(): String? {
        when {
            !AppConfig.isDownloadPermission() -> {
                return AppUtil.getString(R.string.download_no_permission) ?: ""
            }
            !hasQuotaLeft() -> {
                return String.format(AppUtil.getString(R.string.download_reach_quota) ?: "", downloadCount)
            }
            else -> return null
        }
    }

    /**
     * Compares dates as yyyy-MM-dd strings: after recordDownloadToday, later calls on the same day
     * return false, and once the formatted day differs they return true again.
     */
    fun hasQuotaLeft(): Boolean =
            lastDownloadDate.isEmpty() || lastDownloadDate != DateUtil.createSimpleDateFormat("yyyy-MM-dd").format(Date())

    fun recordDownloadToday() {
        lastDownloadDate = DateUtil.createSimpleDateFormat("yyyy-MM-dd").format(Date())
    }

    fun resetDailyQuota() {
        lastDownloadDate = ""
    }

}
