package com.ss.android.common.b;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/** Stand-in for the app-log SDK's event entry (obfuscated name b.a): a(event, params) is AppLog's onEventV3. */
public class a {
    public static void a(String event, JSONObject params) {
        AppLog.a(null, event, params);
    }
}
