package com.bytedance.frameworks.core.logstore.engine;

import com.bytedance.frameworks.core.logstore.LogStoreCallback;
import com.bytedance.frameworks.core.logstore.internal.entity.LogBuffer;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.filter.LogEventFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor log store engine: lines that pass the filters are appended to the file;
 * a file past 512 KB is rolled to "<file>.<time>", and the oldest rolled files are deleted beyond
 * the maximum count.
 */
public class LogStoreEngine {
    private static final long MAX_FILE_BYTES = 512 * 1024;

    private final List<LogEventFilter> filters = new ArrayList<>();
    private LogStoreCallback callback;
    private String filePath;
    private int maxFileCount = 10;

    public void setCallback(LogStoreCallback callback) {
        this.callback = callback;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMaxFileCount(int count) {
        maxFileCount = count;
    }

    public void addFilter(LogEventFilter filter) {
        filters.add(filter);
    }

    public void start() {
        LogBuffer.getInstance().setEngine(this);
    }

    public synchronized void write(LoggingEvent event) {
        for (LogEventFilter filter : filters) {
            if (filter.decide(event) == -1) {
                return;
            }
        }
        File file = new File(filePath);
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(event.getRenderedMessage());
            writer.write('\n');
        } catch (IOException e) {
            return;
        }
        if (file.length() > MAX_FILE_BYTES) {
            File rolled = new File(filePath + "." + System.currentTimeMillis());
            if (file.renameTo(rolled)) {
                deleteOldest(file, rolled);
            }
        }
    }

    private void deleteOldest(File file, File trigger) {
        final String prefix = file.getName() + ".";
        File[] rolled = file.getParentFile().listFiles((dir, name) -> name.startsWith(prefix));
        if (rolled == null || rolled.length <= maxFileCount) {
            return;
        }
        Arrays.sort(rolled, (a, b) -> a.getName().compareTo(b.getName()));
        for (int i = 0; i < rolled.length - maxFileCount; i++) {
            if (rolled[i].delete() && callback != null) {
                callback.onFileDeleted(rolled[i].getPath(), trigger.getPath());
            }
        }
    }
}
