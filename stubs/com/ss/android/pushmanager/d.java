package com.ss.android.pushmanager;

/** Stand-in for the push SDK's switch (com.ss.android.pushmanager, not served): whether push is allowed. */
public final class d {
    private static final d INSTANCE = new d();
    private volatile boolean enabled;

    private d() {}

    public static d a() {
        return INSTANCE;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
