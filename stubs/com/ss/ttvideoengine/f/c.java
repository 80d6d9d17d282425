package com.ss.ttvideoengine.f;

/** Stand-in for the video engine SDK's global settings (com.ss.ttvideoengine, not served): it keeps the values set. */
public final class c {
    private c() {}

    public static int first;
    public static int second;

    public static void a(int first, int second) {
        c.first = first;
        c.second = second;
    }
}
