package com.ss.ttvideoengine.net;

/**
 * Stand-in for the video engine SDK's network client type (com.ss.ttvideoengine, not served): what the app hands
 * to the engine with e_2.a(client). The stand-in engine fetches the video model itself with OkHttp and only keeps it.
 */
public interface NetClient {
}
