package com.bytedance.article.common.log.collect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The log file collectors by kind of log; a later registration of a kind replaces the earlier one.
 */
public class LogFileRegistry {
    private static final ConcurrentHashMap<String, LogFileCollector> collectors = new ConcurrentHashMap<>();

    public static void register(String type, LogFileCollector collector) {
        collectors.put(type, collector);
    }

    public static LogFileCollector get(String type) {
        return collectors.get(type);
    }
}
