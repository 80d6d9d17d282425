package com.ss.ttvideoengine.f;

/**
 * Stand-in for the video engine SDK's key helper (com.ss.ttvideoengine, not served). The media that this
 * project's backend serves is plain and its key is sent as it is: b(key) hands it on, or null when there is none.
 */
public final class b {
    private b() {}

    public static String b(String key) {
        return key == null || key.isEmpty() ? null : key;
    }
}
