package com.ss.android.common.applog;

import android.app.Activity;

/**
 * Stand-in for the app-log SDK's session hooks (obfuscated name w): b() the device id, c/d the
 * resume and pause of an activity, which are logged as app-log events.
 */
public class w {
    public static String b() {
        return TeaAgent.getServerDeviceId();
    }

    public static void c(Activity activity) {
        AppLog.a(activity, "activity_resume", null);
    }

    public static void d(Activity activity) {
        AppLog.a(activity, "activity_pause", null);
    }
}
