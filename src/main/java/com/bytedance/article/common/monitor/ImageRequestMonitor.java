/*
 * Aggregates image request results by scheme, host and status, and uploads them in batches. Each
 * report first goes straight to MonitorManager.monitorRequest. If monitoring applies, it is then
 * merged into pendingRequests under that map's lock. A flush can be triggered by the manager
 * calling onFlush or by any report, but it only happens once the configured interval has passed
 * since the last one. The upload runs as a ThreadManager task that empties the map and sends one
 * log per record.
 */
package com.bytedance.article.common.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.model.ImageRequestRecord;
import com.bytedance.frameworks.core.thread.ThreadManager;
import com.bytedance.frameworks.core.thread.ThreadTask;
import com.bytedance.framwork.core.monitor.MonitorCallback;
import com.bytedance.framwork.core.monitor.MonitorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ImageRequestMonitor implements MonitorCallback {

    /**
     * Guards only the creation of the singleton; pendingRequests uses its own lock.
     */
    private static final Object LOCK = new Object();
    private static volatile ImageRequestMonitor instance;
    /**
     * Zero means no flush time has been recorded yet; the value is static, so it is shared by
     * every caller.
     */
    private static volatile long lastFlushTime;

    /**
     * Reports and the background flush task both touch this map, so every access synchronizes on
     * the map itself.
     */
    private final HashMap<String, ImageRequestRecord> pendingRequests;

    /**
     * Registering here attaches the flush callback exactly once, when getInstance first creates
     * the singleton.
     */
    private ImageRequestMonitor() {
        pendingRequests = new HashMap<>();
        MonitorManager.registerCallback(this);
    }

    /**
     * Double-checked locking: instance is volatile, so the unlocked first check never sees a
     * partly constructed object.
     */
    public static ImageRequestMonitor getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ImageRequestMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void onFlush() {
        try {
            flushIfDue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * extra must be non-null, because optLong is called on it first; a null throws there, the
     * catch swallows it and nothing is recorded.
     */
    public void reportImageRequest(String uri, int status, String ip, long duration, JSONObject extra) {
        try {
            MonitorManager.monitorRequest(duration, extra.optLong("requestStart"), uri, ip, "", status, extra);

            if (!shouldMonitor(uri)) {
                return;
            }
            Uri parsed = Uri.parse(uri);
            final String host = parsed.getHost();
            final String scheme = parsed.getScheme();

            // For example, scheme https, host h and status 200 give the key "httpsh200". A null
            // host or scheme is concatenated as "null".
            final String key = scheme + host + status;

            synchronized (pendingRequests) {
                ImageRequestRecord record = pendingRequests.get(key);
                if (null == record) {
                    record = new ImageRequestRecord(uri, status, ip, System.currentTimeMillis(), duration, extra);
                    pendingRequests.put(key, record);
                } else {
                    // A merged record sums duration and count but keeps only the latest uri,
                    // timestamp, extra and non-empty ip, so duration is the total across all count
                    // requests.
                    record.duration = record.duration + duration;
                    record.count = record.count + 1;
                    if (!TextUtils.isEmpty(ip)) {
                        record.ip = ip;
                    }
                    record.uri = uri;
                    record.timestamp = System.currentTimeMillis();
                    record.extra = extra;
                }
            }
            flushIfDue();
        } catch (Throwable throwable) {
            // ignore
        }
    }

    private void flushIfDue() {
        // The first call only stamps the time, so the earliest flush comes one interval after the
        // first report or onFlush.
        if (lastFlushTime == 0L) {
            lastFlushTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastFlushTime > getFlushIntervalMillis()) {
            // The time is stamped before the task is submitted, so the next interval counts from
            // submission, not from when the upload finishes.
            lastFlushTime = System.currentTimeMillis();
            ThreadManager.getInstance().submit(new ThreadTask() {
                @Override
                public void run() {
                    try {
                        // Copying and clearing under the lock sends reports that arrive during the
                        // upload to the next batch, and keeps the slow uploads outside the lock.
                        HashMap<String, ImageRequestRecord> beenSend = new HashMap<>();
                        synchronized (pendingRequests) {
                            beenSend.putAll(pendingRequests);
                            pendingRequests.clear();
                        }
                        if (beenSend.isEmpty()) {
                            return;
                        }

                        Set<Map.Entry<String, ImageRequestRecord>> attachAll = beenSend.entrySet();
                        for (Map.Entry<String, ImageRequestRecord> entry : attachAll) {
                            uploadEntry(entry.getValue());
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
        }
    }

    /**
     * A manager interval of 30 seconds gives 30000 ms. With no manager, or an interval of zero or
     * less, the default is 120000 ms.
     */
    private long getFlushIntervalMillis() {
        final MonitorManager manager = MonitorManager.getInstance();
        if (manager != null
                && manager.getReportIntervalSeconds() > 0
        ) {
            return manager.getReportIntervalSeconds() * 1000L;
        }
        return 2 * 60 * 1000;
    }

    /**
     * Does nothing without a manager. Because records are merged, count and duration describe
     * every request for that key in the batch.
     */
    private void uploadEntry(final ImageRequestRecord entry) {
        final MonitorManager manager = MonitorManager.getInstance();
        if (entry == null || manager == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("log_type", "image_monitor");
            data.put("uri", entry.uri);
            data.put("count", entry.count);
            data.put("ip", entry.ip);
            data.put("status", entry.status);
            data.put("timestamp", entry.timestamp);
            data.put("duration", entry.duration);
            data.put("network_type", manager.getNetworkType());

            // session_id is added only when it is non-empty, so logs without a session simply omit
            // the field.
            final String sessionId = manager.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                data.put("session_id", sessionId);
            }

            if (entry.extra != null) {
                data.put("extra", entry.extra);
            }
            manager.sendLog(data.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns true, not false, when there is no manager or the uri is empty, so such requests are
     * still aggregated. Otherwise the manager decides for each uri.
     */
    public boolean shouldMonitor(String uri) {
        if (MonitorManager.getInstance() == null || TextUtils.isEmpty(uri)) {
            return true;
        }

        final MonitorManager manager = MonitorManager.getInstance();
        return manager != null && manager.isMonitorEnabled(uri);
    }
}
