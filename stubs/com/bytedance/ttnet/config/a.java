// Stand-in for the networking fork's TTNet config (com.bytedance.ttnet.config.a, not served). This stand-in sends
// through OkHttp, never through Cronet.
package com.bytedance.ttnet.config;

import android.content.Context;

public final class a {
    private static a instance;

    private a() {
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Whether Cronet is open. */
    public boolean a() {
        return false;
    }
}
