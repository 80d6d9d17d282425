package com.ss.android.image;

/**
 * Stand-in for the vendor image library's download statistics (obfuscated name d, not served):
 * counts image downloads, failed ones and their total time, kept in memory.
 */
public final class d {
    private static final d INSTANCE = new d();

    private int downloads;
    private int failures;
    private long totalCost;

    public static d a() {
        return INSTANCE;
    }

    /** One finished download of url: whether it succeeded, what it cost in ms, and its kind. */
    public synchronized void a(String url, boolean success, long cost, boolean kind) {
        downloads++;
        if (!success) {
            failures++;
        }
        totalCost += cost;
    }
}
