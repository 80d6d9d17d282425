package com.ss.ttvideoengine;

/** Stand-in for the video engine SDK's seek-completion callback (com.ss.ttvideoengine, not served). */
public interface d_2 {
    void a(boolean success);
}
