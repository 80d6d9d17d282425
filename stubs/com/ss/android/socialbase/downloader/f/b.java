package com.ss.android.socialbase.downloader.f;

import java.io.File;

/** Stand-in for the downloader SDK's task info (com.ss.android.socialbase, not served). */
public class b {
    private final int id;
    private final String url;
    private final File file;
    private volatile long downloaded;
    private volatile long total;

    public b(int id, String url, File file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }

    public int getId() { return id; }

    public String getUrl() { return url; }

    public File getFile() { return file; }

    /** Bytes written so far. */
    public long r() { return downloaded; }

    /** Total bytes (-1 until the server tells). */
    public long s() { return total; }

    /** Whether the task's file is there. */
    public boolean E() { return file.isFile(); }

    public void setProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
