package com.ss.android.push;

import android.content.Context;
import android.util.Log;
import com.ss.android.pushmanager.PushConfiguration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK's services (com.ss.android.push, not served): logging, errors, the payload key of the
 * configuration handed to pushmanager.c, and monitor events, which it records (getMonitorEvents).
 */
public final class PushDependManager {
    private static final PushDependManager INSTANCE = new PushDependManager();
    private static final String TAG = "PushDependManager";
    private final List<JSONObject> monitorEvents = new ArrayList<>();

    private PushDependManager() {}

    public static PushDependManager inst() {
        return INSTANCE;
    }

    public void loggerD(String tag, String message) {
        Log.d(tag, message);
    }

    public void handleException(Throwable throwable) {
        Log.e(TAG, "push error", throwable);
        PushConfiguration configuration = com.ss.android.pushmanager.c.a();
        if (configuration != null) {
            configuration.onException(throwable);
        }
    }

    /** The key of the push payload in a data message: the configuration's, else "payload". */
    public String getGcmPayloadName() {
        PushConfiguration configuration = com.ss.android.pushmanager.c.a();
        return configuration != null ? configuration.getPayloadKey() : "payload";
    }

    public synchronized void sendMonitor(Context context, String logType, JSONObject json) {
        monitorEvents.add(json);
    }

    public synchronized List<JSONObject> getMonitorEvents() {
        return new ArrayList<>(monitorEvents);
    }
}
