/*
 * Registers a file collector under the key "dynamic_log" that, each time it is asked, lists files
 * in the dynamiclog folder on external storage whose names contain the current
 * DynamicLogStore.logFileName plus extra characters, leaving out buffer.cache files. A non-empty
 * keyword narrows the list further. The upload start and finish callbacks do nothing.
 */
package com.bytedance.article.common.log.dynamic;

import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.article.common.log.collect.LogFileCollector;
import com.bytedance.article.common.log.collect.LogFileRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicLogFiles {
    public static final String TAG = DynamicLogFiles.class.getSimpleName();

    /**
     * A null or empty name never matches.
     */
    private static boolean containsKeyword(String fileName, String keyword) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        return fileName.contains(keyword);

    }

    public static void collectLogFiles(final String keyword) {
        LogFileRegistry.register("dynamic_log", new LogFileCollector() {
            @Override
            public List<String> getFiles() {

                List<String> filePaths = new ArrayList<>();
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "dynamiclog");
                if (!dir.exists() || dir.listFiles() == null) {
                    return filePaths;
                }

                for (File file : dir.listFiles()) {
                    // The length check leaves out the file named exactly logFileName. With
                    // logFileName dynamic_log.log, a file named dynamic_log.log.1 qualifies, but
                    // dynamic_log.log itself does not. logFileName is read on every getFiles call,
                    // so a later setVersionFileName changes which files match.
                    if (file.getName().contains(DynamicLogStore.logFileName) && file.getName().length() > DynamicLogStore.logFileName.length() && !file.getName().contains("buffer.cache")) {
                        // A null or empty keyword keeps every file that passed the name checks
                        // above.
                        if(TextUtils.isEmpty(keyword)){
                            filePaths.add(file.getAbsolutePath());
                        }else if(containsKeyword(file.getName(), keyword)){
                            filePaths.add(file.getAbsolutePath());
                        }
                    }
                }

                return filePaths;
            }

            @Override
            public void onUploadStart(String file) {

            }

            @Override
            public void onUploadFinish(String file, boolean success) {

            }
        });
    }

}
