// Stand-in for the networking fork's request (not served): method, absolute URL, headers and an optional body.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.c.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
    final String method;
    final String url;
    final List<b> headers;
    final d body;

    public Request(String method, String url, List<b> headers, d body) {
        this.method = method;
        this.url = url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The request's body, or null. */
    public d getBody() {
        return body;
    }

    /** The request's headers. */
    public List<b> c() {
        return headers;
    }

    /** A builder that starts from this request. */
    public a i() {
        return new a(this);
    }

    public static final class a {
        private final Request from;
        private List<b> headers;

        a(Request from) {
            this.from = from;
            this.headers = from.headers;
        }

        /** Replaces the headers. */
        public a a(List<b> headers) {
            this.headers = headers;
            return this;
        }

        public Request a() {
            return new Request(from.method, from.url, headers, from.body);
        }
    }
}
