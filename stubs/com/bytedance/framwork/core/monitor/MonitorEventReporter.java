package com.bytedance.framwork.core.monitor;

import org.json.JSONObject;

/**
 * Stand-in for the monitor SDK's event reporter: each event becomes one log of MonitorManager,
 * tagged with its log type and service.
 */
public class MonitorEventReporter {
    static void log(String logType, String service, JSONObject fields) {
        JSONObject log = new JSONObject();
        try {
            log.put("log_type", logType).put("service", service);
            if (fields != null) {
                log.put("extra", fields);
            }
        } catch (Exception ignored) {
            // plain keys: put cannot fail
        }
        MonitorManager.getInstance().sendLog(log.toString());
    }

    private static JSONObject join(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        JSONObject json = new JSONObject();
        try {
            json.put(k1, v1).put(k2, v2).put(k3, v3);
        } catch (Exception ignored) {
            // plain keys: put cannot fail
        }
        return json;
    }

    public static void monitorStatus(String service, String status, JSONObject extras) {
        log("service_monitor", service, join("status", status, "extra", extras, "category", null));
    }

    public static void monitorEvent(String service, JSONObject extras, JSONObject category, JSONObject metric) {
        log("service_monitor", service, join("extra", extras, "category", category, "metric", metric));
    }

    public static void monitorMetric(String tag, JSONObject category, JSONObject metric) {
        log("metric", tag, join("category", category, "metric", metric, "extra", null));
    }

    public static void reportEvent(String event, JSONObject params) {
        log("event", event, params);
    }

    public static void reportForeground(boolean foreground) {
        log("foreground", "app", join("foreground", foreground, "extra", null, "category", null));
    }
}
