package com.ss.ttvideoengine.c;

/** Stand-in for the video engine SDK's cache entry (com.ss.ttvideoengine, not served): a = file path, d = its key. */
public class e {
    public String a;
    public String d;

    public e(String path, String key) {
        a = path;
        d = key;
    }
}
