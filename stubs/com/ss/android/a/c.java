package com.ss.android.a;

/** Stand-in for the account SDK's set-up (com.ss.android.a, not served): a(config) keeps the host configuration. */
public final class c {
    private static volatile com.ss.android.b config;

    private c() {}

    public static void a(com.ss.android.b config) {
        c.config = config;
    }

    public static com.ss.android.b a() {
        return config;
    }
}
