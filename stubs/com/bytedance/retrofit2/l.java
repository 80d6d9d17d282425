// Stand-in for the networking fork's call that records its timing (com.bytedance.retrofit2.l, not served).
package com.bytedance.retrofit2;

public interface l {
    /** Marks the answer as read to the end. */
    void c();
}
