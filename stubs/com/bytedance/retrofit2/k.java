// Stand-in for the networking fork's expanded callback (com.bytedance.retrofit2.k, not served): called on the call's
// own thread, with the body still unread, so that a download can stream it.
package com.bytedance.retrofit2;

public abstract class k<T> implements e<T> {
    /** Before the request is sent. */
    public abstract void a(p metrics);

    /** The answer came; the body may be read here. a(call, response) follows. */
    public abstract void b(b_2<T> call, u<T> response);
}
