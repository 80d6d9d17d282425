package com.ss.android.module.verify_applog;

/**
 * An event of a demand: its name (the key) and its expected parameters (the value, as JSON text).
 */
public class EventItem {
    public final String name;
    public final String value;

    public EventItem(String key, String value) {
        this.name = key;
        this.value = value;
    }
}
