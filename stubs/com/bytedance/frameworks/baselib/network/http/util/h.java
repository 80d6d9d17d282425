// Stand-in for the networking fork's URL splitter (com.bytedance.frameworks.baselib.network.http.util.h, not served).
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.util.Map;

import okhttp3.HttpUrl;

public final class h {
    private h() {
    }

    /**
     * Splits url into its base ("scheme://host[:port]") and its path, and puts its query parameters into
     * queryMap. Null when url is not an http(s) URL.
     */
    public static Pair<String, String> a(String url, Map<String, String> queryMap) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        for (String name : parsed.queryParameterNames()) {
            queryMap.put(name, parsed.queryParameter(name));
        }
        String base = parsed.newBuilder().encodedPath("/").query(null).fragment(null).build().toString();
        return new Pair<>(base.substring(0, base.length() - 1), parsed.encodedPath());
    }
}
