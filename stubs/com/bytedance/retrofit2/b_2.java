// Stand-in for the networking fork's call (com.bytedance.retrofit2.b_2, not served): one HTTP request, sent once.
package com.bytedance.retrofit2;

public interface b_2<T> {
    /** Sends the request on a background thread; the callback hears of the answer. */
    void a(e<T> callback);

    /** Sends the request on this thread and gives the answer; an HTTP error status throws. */
    u<T> a() throws Exception;

    /** Cancels the call. */
    void b();

    /** Whether the call was cancelled. */
    boolean e();

    /** A new call for the same request. */
    b_2<T> f();
}
