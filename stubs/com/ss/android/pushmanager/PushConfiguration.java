package com.ss.android.pushmanager;

import android.content.Context;
import android.util.Pair;
import java.util.Map;
import org.json.JSONObject;

/** Stand-in for the push SDK's configuration that the app hands in with c.a(configuration) (not served). */
public interface PushConfiguration {
    void init(Context context);

    void onException(Throwable e);

    void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra);

    Pair<String, String> getPrimaryKeyPair();

    Pair<String, String> getSecondaryKeyPair();

    Pair<String, String> getTertiaryKeyPair();

    String getLogUrl();

    Map<String, String> getCommonParams();

    /** The key of the push payload in a data message. */
    String getPayloadKey();

    int getErrorCode(Throwable e, String[] logTypes);

    void sendEvent(Context context, String config, JSONObject extra);

    void onNotify(Context context, int flags, String packageName, int stringRes, String appName);

    void onVersionReport(int major, int minor, String packageName, int stringRes, String appName);

    void onRegisterResult(boolean deviceRegistered, String name, String value, String source);

    void onNoticeResult(boolean showNotice, String event, String value);
}
