package com.ss.ttvideoengine;

/**
 * Stand-in for the video engine SDK's (com.ss.ttvideoengine, not served) playback listener, as its callers name it.
 * Playback states: 0 stopped, 1 playing, 2 paused, 3 error. Load states: 1 playable, 2 stalled, 3 error.
 */
public interface h {
    /** Render start: the first frame after prepared, when playback starts. */
    void a(e_2 engine);

    /** Prepare: the engine starts preparing its source. */
    void b(e_2 engine);

    /** Prepared: the source is ready; duration is known. */
    void c(e_2 engine);

    /** Completion: the position reached the duration. */
    void d(e_2 engine);

    /** Not sent by the stand-in. */
    void a(e_2 engine, int value);

    /** Playback state changed. */
    void b(e_2 engine, int playbackState);

    /** Buffering update, in percent. */
    void c(e_2 engine, int percent);

    /** Load state changed. */
    void d(e_2 engine, int loadState);

    /** Video size changed (the stand-in decodes no video and does not send it). */
    void a(e_2 engine, int width, int height);

    /** Video status exception (not sent by the stand-in). */
    void a(int status);

    /** Error. */
    void a(com.ss.ttvideoengine.f.a error);
}
