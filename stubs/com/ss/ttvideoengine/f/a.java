package com.ss.ttvideoengine.f;

/**
 * Stand-in for the video engine SDK's error (com.ss.ttvideoengine, not served): a code, a sub code, a description.
 * Codes of the stand-in engine: -1 the video model could not be fetched (sub code: the HTTP status, or 0),
 * -2 the video model has no playable entry, -3 no source or a local file that does not exist.
 */
public class a {
    public int a;
    public int b;
    public String d;

    public a(int code, int subCode, String description) {
        a = code;
        b = subCode;
        d = description;
    }

    @Override
    public String toString() {
        return "error " + a + "/" + b + ": " + d;
    }
}
