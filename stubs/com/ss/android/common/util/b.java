/*
 * Both calls throw IOException when no default NetworkClient is set; a maxLength of zero or less
 * skips the length check, and a null body passes.
 */
package com.ss.android.common.util;

import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.http.legacy.a.c;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the app-log SDK's HTTP helper (obfuscated name b): GET, or POST a form, through the
 * installed NetworkClient; a body longer than maxLength characters is refused.
 */
public class b {
    private static NetworkClient client() throws IOException {
        NetworkClient client = NetworkClient.getDefault();
        if (client == null) {
            throw new IOException("no NetworkClient installed");
        }
        return client;
    }

    private static String checked(int maxLength, String body) throws IOException {
        if (maxLength > 0 && body != null && body.length() > maxLength) {
            throw new IOException("response longer than " + maxLength);
        }
        return body;
    }

    public static String a(int maxLength, String url) throws Exception {
        return checked(maxLength, client().get(url));
    }

    public static String a(int maxLength, String url, List<c> params) throws Exception {
        List<Pair<String, String>> form = new ArrayList<>();
        for (c param : params) {
            form.add(new Pair<>(param.getName(), param.getValue()));
        }
        return checked(maxLength, client().a(url, form, new HashMap<String, String>(), new NetworkClient.a()));
    }
}
