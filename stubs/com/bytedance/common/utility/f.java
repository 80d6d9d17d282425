package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for the logger of the unpublished com.bytedance.common.utility SDK (not served on Maven Central).
 * It writes to android.util.Log; the level letters follow android.util.Log's (d, e, ...), and b/c are debug.
 */
public final class f {
    private f() {}

    private static int minLevel = Log.VERBOSE;

    /** Sets the lowest android.util.Log level that is written. */
    public static void a(int level) {
        minLevel = level;
    }

    private static void print(int level, String tag, String msg, Throwable t) {
        if (level < minLevel) {
            return;
        }
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag == null ? "Lava" : tag, text);
    }

    /** Whether debug lines are written. */
    public static boolean b() {
        return minLevel <= Log.DEBUG;
    }

    public static void b(String msg) { print(Log.DEBUG, null, msg, null); }
    public static void b(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }
    public static void b(String tag, String msg, Throwable t) { print(Log.DEBUG, tag, msg, t); }
    public static void c(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }
    public static void c(String tag, String msg, Throwable t) { print(Log.DEBUG, tag, msg, t); }
    public static void d(String msg) { print(Log.WARN, null, msg, null); }
    public static void d(String tag, String msg) { print(Log.WARN, tag, msg, null); }
    public static void d(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }
    public static void e(String tag, String msg) { print(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    public static void c(String msg) { print(Log.DEBUG, null, msg, null); }
}
