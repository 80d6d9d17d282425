// Stand-in for the networking fork's raw response (not served): what came back over HTTP, before conversion.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.c.e;

import java.util.List;

public final class Response {
    private final String url;
    private final int status;
    private final String reason;
    private final List<b> headers;
    private final e body;
    private final Object extraInfo;

    public Response(String url, int status, String reason, List<b> headers, e body, Object extraInfo) {
        this.url = url;
        this.status = status;
        this.reason = reason;
        this.headers = headers;
        this.body = body;
        this.extraInfo = extraInfo;
    }

    /** The URL that answered. */
    public String a() {
        return url;
    }

    /** The HTTP status code. */
    public int b() {
        return status;
    }

    /** The HTTP reason phrase. */
    public String c() {
        return reason;
    }

    public List<b> d() {
        return headers;
    }

    /** The body, unread. */
    public e e() {
        return body;
    }

    /** The request info the call kept (a com.bytedance.ttnet.b.b). */
    public Object g() {
        return extraInfo;
    }
}
