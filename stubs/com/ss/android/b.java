package com.ss.android;

import android.content.Context;

/**
 * Stand-in for the account SDK's host configuration type (com.ss.android.b, not served), which the app implements
 * and hands to com.ss.android.a.c.a: a() the API host, b() the context, c() the network client.
 */
public interface b {
    String a();

    Context b();

    com.bytedance.sdk.account.b c();

    /** The device as the account service knows it. */
    final class d {
        private d() {}

        /** The device id registered with the account service: none here, so empty. */
        public static String c() {
            return "";
        }
    }
}
