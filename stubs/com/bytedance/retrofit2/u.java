// Stand-in for the networking fork's response (com.bytedance.retrofit2.u, not served): the raw response and the
// converted body.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.client.Response;

import java.util.List;

public final class u<T> {
    private final Response raw;
    private final T body;

    public u(Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    /** The raw response. */
    public Response a() {
        return raw;
    }

    public Response raw() {
        return raw;
    }

    /** The HTTP status code. */
    public int b() {
        return raw.b();
    }

    /** The response headers. */
    public List<b> c() {
        return raw.d();
    }

    /** Whether the status is 2xx. */
    public boolean d() {
        return raw.b() >= 200 && raw.b() < 300;
    }

    /** The converted body. */
    public T e() {
        return body;
    }

    public T body() {
        return body;
    }
}
