package com.bytedance.frameworks.core.logstore;

/** Stand-in for the vendor log store's callback: a rolled file was deleted to keep the file count. */
public interface LogStoreCallback {
    void onFileDeleted(String removedFile, String triggerFile);
}
