package com.bytedance.common.utility;

import java.io.IOException;

/**
 * Stand-in for the vendor utility's blocking HTTP helper (obfuscated name h): a(url) GETs url
 * through the installed NetworkClient and gives the body.
 */
public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    public String a(String url) throws Exception {
        NetworkClient client = NetworkClient.getDefault();
        if (client == null) {
            throw new IOException("no NetworkClient installed");
        }
        return client.get(url);
    }
}
