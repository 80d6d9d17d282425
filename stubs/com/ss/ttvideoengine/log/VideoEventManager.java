package com.ss.ttvideoengine.log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the video engine SDK's playback-event queue (com.ss.ttvideoengine, not served). The stand-in engine
 * adds one event when a play ends; the listener hears of it and pops the events.
 */
public final class VideoEventManager {
    public static final VideoEventManager instance = new VideoEventManager();

    private JSONArray events = new JSONArray();
    private b listener;

    public synchronized void setListener(b listener) {
        this.listener = listener;
    }

    public synchronized JSONArray popAllEvents() {
        JSONArray popped = events;
        events = new JSONArray();
        return popped;
    }

    public void add(JSONObject event) {
        b current;
        synchronized (this) {
            events.put(event);
            current = listener;
        }
        if (current != null) {
            current.a();
        }
    }
}
