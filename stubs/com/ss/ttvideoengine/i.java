package com.ss.ttvideoengine;

/**
 * Stand-in for the video engine SDK's video-model listener (com.ss.ttvideoengine, not served).
 * Called with the video model that the engine fetched for a video id; returning true tells the engine
 * that the caller took the model over, and the engine then plays nothing.
 */
public interface i {
    boolean a(com.ss.ttvideoengine.c.g model);
}
