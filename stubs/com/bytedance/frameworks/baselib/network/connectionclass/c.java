// Stand-in for the networking fork's connection quality (com.bytedance.frameworks.baselib.network.connectionclass.c,
// not served). No transfer is sampled here (see http.e.d), so the bandwidth is unknown: -1.
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class c {
    private static final c INSTANCE = new c();

    public static c b() {
        return INSTANCE;
    }

    /** The measured download bandwidth in kbit/s, -1 when unknown. */
    public double c() {
        return -1;
    }
}
