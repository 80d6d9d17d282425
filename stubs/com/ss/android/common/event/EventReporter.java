package com.ss.android.common.event;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/** Stand-in for the app-log SDK's EventReporter: report hands the event to AppLog (onEventV3). */
public class EventReporter {
    public static void report(String event, JSONObject params) {
        AppLog.a(null, event, params);
    }
}
