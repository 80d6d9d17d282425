// Stand-in for the networking fork's request metrics (com.bytedance.retrofit2.p, not served): when the call started.
package com.bytedance.retrofit2;

public final class p {
    public final long startTime;

    public p(long startTime) {
        this.startTime = startTime;
    }
}
