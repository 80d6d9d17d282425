package com.ss.android.pushmanager;

/** Stand-in for the push SDK's configuration holder (com.ss.android.pushmanager, not served): a(configuration) keeps it. */
public final class c {
    private static volatile PushConfiguration configuration;

    private c() {}

    public static void a(PushConfiguration configuration) {
        c.configuration = configuration;
    }

    public static PushConfiguration a() {
        return configuration;
    }
}
