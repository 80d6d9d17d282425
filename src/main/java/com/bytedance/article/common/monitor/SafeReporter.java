/*
 * Forwards a metric report to MonitorEventReporter and discards any Throwable, so callers never
 * see a reporting failure.
 */
package com.bytedance.article.common.monitor;

import com.bytedance.framwork.core.monitor.MonitorEventReporter;

import org.json.JSONObject;

public class SafeReporter {

    public static void reportSafely(String tag, JSONObject category, JSONObject metric) {
        try {
            MonitorEventReporter.monitorMetric(tag, category, metric);
        } catch (Throwable t) {
            // ignore
        }
    }
}
