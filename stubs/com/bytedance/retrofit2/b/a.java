// Stand-in for the networking fork's interceptor (com.bytedance.retrofit2.b.a, not served): it sees each request
// before it is sent and each answer before it is converted.
package com.bytedance.retrofit2.b;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.u;

public interface a {
    u<?> a(a_2 chain) throws Exception;

    /** The rest of the chain. */
    interface a_2 {
        /** The request as it stands. */
        Request a();

        /** Sends the request through the rest of the chain and gives its answer. */
        u<?> a(Request request) throws Exception;
    }
}
