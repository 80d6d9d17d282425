// Stand-in for the networking fork's request context (com.bytedance.frameworks.baselib.network.http.a_2, not
// served): the remote address a, and the extra info b.
package com.bytedance.frameworks.baselib.network.http;

public class a_2<T extends a_2.Extra> {
    public String a;
    public T b;

    public static class Extra {
        /** The remote address. */
        public String a;
    }
}
