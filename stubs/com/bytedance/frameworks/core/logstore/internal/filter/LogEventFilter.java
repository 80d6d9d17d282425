package com.bytedance.frameworks.core.logstore.internal.filter;

import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;

/** Stand-in for the vendor log store's filter: decide returns -1 to drop an event, else it is kept. */
public abstract class LogEventFilter {
    public abstract int decide(LoggingEvent event);
}
