package com.bytedance.framwork.core.monitor;

import org.json.JSONObject;

/**
 * Stand-in for the monitor SDK's API monitor (obfuscated name e): every request (a), failed
 * requests (b), and logs of a given type (a with a log type), as logs of MonitorManager.
 */
public class e {
    public static void a(long start, long end, String url, String ip, String traceId, int status, JSONObject extra) {
        MonitorManager.monitorRequest(end - start, start, url, ip, traceId, status, extra);
    }

    public static void b(long start, long end, String url, String ip, String traceId, int status, JSONObject extra) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("duration", end - start).put("uri", url).put("ip", ip).put("status", status).put("extra", extra);
        } catch (Exception ignored) {
            // plain keys: put cannot fail
        }
        MonitorEventReporter.log("api_error", url, fields);
    }

    public static void a(String logType, JSONObject log) {
        MonitorEventReporter.log(logType, logType, log);
    }
}
