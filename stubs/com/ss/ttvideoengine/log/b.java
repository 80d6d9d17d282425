package com.ss.ttvideoengine.log;

/** Stand-in for the video engine SDK's event listener (com.ss.ttvideoengine, not served): events are waiting. */
public interface b {
    void a();
}
