/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import java.io.File;

public class FileUtils {
    public static boolean exists(String path) {
        return !Tools.isEmpty(path) && new File(path).exists();
    }
}
