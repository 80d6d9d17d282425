package com.ss.android.common.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app-log SDK's AppLog (vendor analytics SDK, not served): it sends nothing and
 * records each event, with its parameters, in memory in the order it was logged.
 */
public class AppLog {
    /** One logged event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params == null ? new JSONObject() : params;
        }
    }

    /** Callbacks of the SDK's start: config ready, device id changed, server config received. */
    public interface e {
        void a();

        void a(boolean changed);

        void a(JSONObject config);
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /** Events logged so far, oldest first. */
    public static List<Event> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** onEventV3: an event by name with its parameters. */
    public static void a(Context context, String event, JSONObject params) {
        events.add(new Event(event, params));
    }

    /** Old-style event: category, tag, label, value, ext value and ext json. */
    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue,
            JSONObject extJson) {
        JSONObject params = new JSONObject();
        try {
            params.put("category", category);
            params.put("label", label);
            params.put("value", value);
            params.put("ext_value", extValue);
            if (extJson != null) {
                params.put("ext_json", extJson);
            }
        } catch (Exception ignored) {
            // keys are plain strings: put cannot fail
        }
        events.add(new Event(tag, params));
    }

    /** Copies the SDK's header (device and install ids) into map. */
    public static void a(Map<String, String> map) {
        map.put("device_id", w.b());
        map.put("install_id", TeaAgent.getInstallId());
    }
}
