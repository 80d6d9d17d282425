package com.bytedance.frameworks.core.logstore.internal.entity;

import com.bytedance.frameworks.core.logstore.engine.LogStoreEngine;

/** Stand-in for the vendor log store's buffer: appended lines go to the started engine. */
public class LogBuffer {
    private static final LogBuffer INSTANCE = new LogBuffer();
    private volatile LogStoreEngine engine;

    public static LogBuffer getInstance() {
        return INSTANCE;
    }

    public void setEngine(LogStoreEngine engine) {
        this.engine = engine;
    }

    public void append(String line) {
        LogStoreEngine current = engine;
        if (current != null) {
            current.write(new LoggingEvent(line));
        }
    }
}
