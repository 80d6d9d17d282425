// Stand-in for the networking fork's bandwidth sampler (com.bytedance.frameworks.baselib.network.connectionclass.b,
// not served): counts the transfers being sampled.
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class b {
    private static final b INSTANCE = new b();
    private int sampling;

    public static b a() {
        return INSTANCE;
    }

    /** A sampled transfer starts. */
    public synchronized void c() {
        sampling++;
    }

    /** A sampled transfer ends. */
    public synchronized void d() {
        if (sampling > 0) {
            sampling--;
        }
    }
}
