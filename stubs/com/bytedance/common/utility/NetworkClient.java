// Stand-in for the networking fork's NetworkClient (com.bytedance.common.utility, not served): the plain HTTP
// client that the app installs (setDefault) and SDK code calls (getDefault).
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class NetworkClient {
    private static volatile NetworkClient defaultClient;

    public static NetworkClient getDefault() {
        return defaultClient;
    }

    public static void setDefault(NetworkClient client) {
        defaultClient = client;
    }

    /** GET url, giving the body. */
    public String get(String url) throws Exception {
        return a(url, null, null);
    }

    /** GET url with headers, giving the body. */
    public abstract String a(String url, Map<String, String> headers, a config) throws Exception;

    /** POST a form to url, giving the body. */
    public abstract String a(String url, List<Pair<String, String>> parameters, Map<String, String> headers, a config)
            throws Exception;

    /** POST data to url (its type in the Content-Type header), giving the body. */
    public abstract String a(String url, byte[] data, Map<String, String> headers, a config) throws Exception;

    /** A request's options. */
    public static class a {
        /** Whether the common parameters are added. */
        public boolean a;
    }
}
