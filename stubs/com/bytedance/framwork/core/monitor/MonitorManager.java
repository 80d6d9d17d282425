package com.bytedance.framwork.core.monitor;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the monitor SDK's MonitorManager (vendor SDK, not served): it uploads nothing; the
 * logs handed to it are kept in memory, oldest first. Flush callbacks are kept; it has no flush timer.
 */
public class MonitorManager {
    private static final MonitorManager INSTANCE = new MonitorManager();
    private static final List<MonitorCallback> callbacks = Collections.synchronizedList(new ArrayList<MonitorCallback>());

    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private final String sessionId = UUID.randomUUID().toString();

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public static void registerCallback(MonitorCallback callback) {
        callbacks.add(callback);
    }

    /** One network request: its duration, start, url, remote ip, trace id, status and extras. */
    public static void monitorRequest(long duration, long start, String url, String ip, String traceId, int status,
            JSONObject extra) {
        JSONObject log = new JSONObject();
        try {
            log.put("log_type", "api_all").put("duration", duration).put("timestamp", start).put("uri", url)
                    .put("ip", ip).put("trace_id", traceId).put("status", status).put("extra", extra);
        } catch (Exception ignored) {
            // plain keys: put cannot fail
        }
        INSTANCE.sendLog(log.toString());
    }

    /** Logs kept so far, oldest first. */
    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public JSONObject getHeader() {
        JSONObject header = new JSONObject();
        try {
            header.put("device_id", TeaAgent.getServerDeviceId()).put("os", "Android").put("session_id", sessionId);
        } catch (Exception ignored) {
            // plain keys: put cannot fail
        }
        return header;
    }

    public int getReportIntervalSeconds() {
        return 120;
    }

    public String getNetworkType() {
        return "wifi";
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isMonitorEnabled(String uri) {
        return true;
    }

    public void sendLog(String log) {
        logs.add(log);
    }
}
