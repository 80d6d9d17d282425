/*
 * Owns one lazily created log store engine that writes to a file under the dynamiclog folder on
 * external storage. The store is available only after enable() has seen the storage write
 * permission, or on devices below API 23. setVersionFileName should run before the first
 * getInstance(), because the constructor deletes files whose names lack the current logFileName
 * and hands that name to the engine. The engine reports file deletions back through onFileDeleted,
 * which forwards them as a monitor event.
 */
package com.bytedance.article.common.log.dynamic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.frameworks.core.logstore.LogStoreCallback;
import com.bytedance.frameworks.core.logstore.engine.LogStoreEngine;
import com.bytedance.frameworks.core.logstore.internal.entity.LogBuffer;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.filter.LogEventFilter;
import com.bytedance.framwork.core.monitor.MonitorEventReporter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLogStore implements LogStoreCallback {

    /**
     * Created at most once by getInstance() through double-checked locking; volatile lets other
     * threads see a fully built instance.
     */
    private volatile static DynamicLogStore instance = null;

    private final LogStoreEngine logStoreEngine;

    /**
     * Stays false until enable() succeeds; while it is false getInstance() returns null, so
     * callers must check isEnabled() or handle null.
     */
    private static volatile boolean enabled = false;

    /**
     * Mutable: setVersionFileName replaces it, and both the constructor's cleanup and
     * DynamicLogFiles' matching use whatever value it holds at that moment.
     */
    public static String logFileName = "dynamic_log.log";

    public static String rollingDeleteEventName = "dynamic_rolling_file_delete_event";

    public static DynamicLogStore getInstance() {
        if (!enabled) {
            return null;
        }
        if (instance == null) {
            synchronized (DynamicLogStore.class) {
                if (instance == null) {
                    instance = new DynamicLogStore();
                }
            }
        }
        return instance;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * On API 23 and later, enabled is set only when every listed permission is granted; a denied
     * permission returns without clearing an earlier true value. Below API 23 it is set without a
     * check.
     */
    public static void enable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (String str : permissions) {
                if (context.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            enabled = true;
        } else {
            enabled = true;
        }

    }

    private DynamicLogStore() {
        this.logStoreEngine = new LogStoreEngine();
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "dynamiclog");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Runs before the engine starts: files whose names contain logFileName are kept and
        // everything else in the folder is deleted.
        deleteStaleFiles(dir);
        logStoreEngine.setCallback(this);
        //setting file
        logStoreEngine.setFilePath(Environment.getExternalStorageDirectory() + File.separator + "dynamiclog" + File.separator + logFileName);
        logStoreEngine.setMaxFileCount(20);
        //start
        logStoreEngine.start();

        installFilter();
    }

    public void installFilter() {
        logStoreEngine.addFilter(new LogEventFilter() {
            // keep only entries recorded on the main thread
            @Override
            public int decide(LoggingEvent loggingEvent) {
                // The test is a substring match on the whole rendered text, so any message whose
                // text contains "main" anywhere gets 1.
                return loggingEvent.getRenderedMessage().contains("main") ? 1 : -1;
            }
        });
    }

    private void deleteStaleFiles(File dir) {
        try {
            if (dir != null && dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    // Matching is by substring, so files named after an earlier logFileName are
                    // deleted once the name has changed.
                    if (!file.getName().contains(logFileName)) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    public static void setVersionFileName(JSONObject object) {
        // For example, update_version_code 123 gives dynamic_log_123.log; with neither key present
        // the tag is empty and the name becomes dynamic_log_.log.
        logFileName = String.format("dynamic_log_%s.log", (getVersionTag(object)));
    }

    private static String getVersionTag(JSONObject object) {
        // update_version_code wins over app_version; optString returns an empty string for a
        // missing key, so an absent key falls through to the next choice.
        if (object != null && !TextUtils.isEmpty(object.optString("update_version_code"))) {
            return object.optString("update_version_code");
        } else if (object != null && !TextUtils.isEmpty(object.optString("app_version"))) {
            return object.optString("app_version");
        } else {
            return "";
        }
    }

    /**
     * Every call hands back LogBuffer.getInstance(); LogStoreThread appends the formatted events
     * to it.
     */
    public LogBuffer getStoreBuffer() {
        return LogBuffer.getInstance();
    }

    @Override
    public void onFileDeleted(String removedFile, String triggerFile) {
        JSONObject json = new JSONObject();
        try {
            json.put("fileName", removedFile);
            json.put("fileSize", triggerFile);
            MonitorEventReporter.reportEvent(rollingDeleteEventName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
