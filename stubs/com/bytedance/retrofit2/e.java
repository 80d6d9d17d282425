// Stand-in for the networking fork's callback (com.bytedance.retrofit2.e, not served). Calls deliver it on the
// main thread.
package com.bytedance.retrofit2;

public interface e<T> {
    /** The answer came, with a 2xx status. */
    void a(b_2<T> call, u<T> response);

    /** The call failed: no answer, an HTTP error status (HttpResponseException) or a body that did not convert. */
    void a(b_2<T> call, Throwable t);
}
