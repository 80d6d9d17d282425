package com.bytedance.frameworks.core.logstore.internal.entity;

/** Stand-in for the vendor log store's event: one line to store. */
public class LoggingEvent {
    private final String message;

    public LoggingEvent(String message) {
        this.message = message;
    }

    public String getRenderedMessage() {
        return message;
    }
}
