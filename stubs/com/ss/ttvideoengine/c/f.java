package com.ss.ttvideoengine.c;

/**
 * Stand-in for the video engine SDK's video info (com.ss.ttvideoengine, not served): one definition of a video.
 * y = definition name, mMainUrl = its URL in Base64, mSpadea = its key, l = the decoded URL.
 */
public class f {
    public String y;
    public String mMainUrl;
    public String mSpadea;
    public String l;
}
