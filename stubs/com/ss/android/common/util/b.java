// Stand-in for the app-log SDK's network utility (com.ss.android.common.util.b, not served): plain
// GET and form POST over OkHttp, answering the response body, cut to maxLength characters.
package com.ss.android.common.util;

import com.ss.android.http.legacy.a.c;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class b {
    private static final OkHttpClient client = new OkHttpClient();

    private b() {}

    public static String a(int maxLength, String url) throws Exception {
        return send(maxLength, new Request.Builder().url(url).get().build());
    }

    public static String a(int maxLength, String url, List<c> params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (c pair : params) {
            form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        return send(maxLength, new Request.Builder().url(url).post(form.build()).build());
    }

    private static String send(int maxLength, Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            return body.length() > maxLength ? body.substring(0, maxLength) : body;
        }
    }
}
