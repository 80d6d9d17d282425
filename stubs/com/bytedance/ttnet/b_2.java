// Stand-in for the networking fork's TTNet switch (com.bytedance.ttnet.b_2, not served): whether TTNet's own
// stack is enabled. This stand-in always sends through OkHttp; the switch is only kept and read.
package com.bytedance.ttnet;

public final class b_2 {
    private static b provider;

    private b_2() {
    }

    public static void a(b enabled) {
        provider = enabled;
    }

    public static boolean a() {
        return provider != null && provider.a();
    }

    public interface b {
        boolean a();
    }
}
