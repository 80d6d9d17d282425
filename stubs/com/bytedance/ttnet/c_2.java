// Stand-in for the networking fork's TTNet depend (com.bytedance.ttnet.c_2, not served): what the app tells TTNet
// (context, settings storage, domains, event and monitor sinks). This stand-in's calls ask it nothing.
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface c_2 {
    /** Saves the given settings. */
    void a(Context context, Map<String, ?> map);

    int a(Context context, String key, int defaultValue);

    String a(Context context, String key, String defaultValue);

    Context a();

    /** Whether the Cronet plugin is installed. */
    boolean b();

    void a(Context context, String eventName, String labelName, JSONObject extraJson);

    void a(String logType, JSONObject json);

    void a(Context context, JSONObject extJson);

    Address a(Context context);

    /** Domain suffix of the API hosts. */
    String d();

    /** First part of the API host name. */
    String e();

    /** Hosts of the domain config. */
    String[] c();

    /** Domain suffix of the static hosts. */
    String f();

    Map<String, String> g();

    String h();

    /** Fetches url (type: the kind of request) and gives the body. */
    String a(int type, String url) throws Exception;

    /** The error code of tr, with the remote IP put into remoteIp[0]. */
    int a(Throwable tr, String[] remoteIp);
}
