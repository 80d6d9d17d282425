package com.ss.ttvideoengine;

import com.ss.ttvideoengine.c.e;
import java.io.File;

/**
 * Stand-in for the video engine SDK's media cache (com.ss.ttvideoengine, not served). It keeps the cache folder
 * and size that are set; a(key) answers with the file named key in that folder, or null when there is none
 * (the stand-in engine plays without downloading, so only files put there by others are found).
 */
public final class g {
    private static final g INSTANCE = new g();
    private static File directory;

    private long maxSize;
    private boolean started;

    private g() {}

    public static void a(File dir) {
        directory = dir;
    }

    public static g a() {
        return INSTANCE;
    }

    public void a(long size) {
        maxSize = size;
    }

    public void b() {
        started = true;
    }

    public e a(String key) {
        File dir = directory;
        if (dir == null || key == null) {
            return null;
        }
        File file = new File(dir, key);
        return file.isFile() ? new e(file.getPath(), "") : null;
    }
}
