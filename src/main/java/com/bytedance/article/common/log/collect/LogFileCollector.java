package com.bytedance.article.common.log.collect;

import java.util.List;

/**
 * Lists the log files of one kind for upload, and hears how each upload went.
 */
public interface LogFileCollector {
    List<String> getFiles();

    void onUploadStart(String file);

    void onUploadFinish(String file, boolean success);
}
