/*
 * Picks a version string from update info, preferring update_version_code, then app_version, and
 * otherwise returning empty. It also checks a time gap.
 */
package com.bytedance.article.common.monitor.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class VersionUtils {

    public static String getUpdateVersion(JSONObject updateInfo) {
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.optString("update_version_code"))) {
            return updateInfo.optString("update_version_code");
        } else if (updateInfo != null && !TextUtils.isEmpty(updateInfo.optString("app_version"))) {
            return updateInfo.optString("app_version");
        } else {
            return "";
        }
    }

    /**
     * Integer division means at least two whole hours are needed. A gap of 7199999 ms gives 1 and
     * returns false, while 7200000 gives 2 and returns true.
     */
    public static boolean isIntervalOverHour(long oldTime, long newTime) {
        return oldTime < newTime && (newTime - oldTime) / 1000 / 3600 > 1;
    }
}
