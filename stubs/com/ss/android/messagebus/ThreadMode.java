// Stand-in for the vendor message bus (com.ss.android.messagebus): the thread a @Subscriber method runs on.
package com.ss.android.messagebus;

public enum ThreadMode {
    /** On the thread that posts. */
    POST,
    /** On the main thread. */
    UI,
    /** On a background thread. */
    ASYNC
}
