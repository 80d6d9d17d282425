package com.ss.ttvideoengine;

import java.util.Map;

/**
 * Stand-in for the video engine SDK's player-info URL provider (com.ss.ttvideoengine, not served).
 * The engine asks it for the URL of the video model of the video id it was given.
 */
public interface a_2 {
    String a(Map<String, String> params, int apiVersion);
}
