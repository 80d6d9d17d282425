/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import android.util.Log;

/**
 * Most methods log under the fixed tag "ReactNative". The overloads that take a tag use the
 * caller's tag instead.
 */
public class RNLogger {
    private static final String TAG = "ReactNative";

    /**
     * This is true only when the platform's loggable level for that tag is DEBUG or lower. None of
     * the other methods check it before logging.
     */
    public static boolean debug() { return Log.isLoggable(TAG, Log.DEBUG); }

    public static void d(String msg) { Log.d(TAG, msg); }

    public static void v(String tag, String msg) { Log.v(tag, msg); }

    public static void v(String msg) { Log.v(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    /**
     * The throwable is logged at error level rather than thrown, so the caller carries on.
     */
    public static void throwException(Throwable t) { Log.e(TAG, "unexpected", t); }

    public static void e(String msg, Throwable e) { Log.e(TAG, msg, e); }

    public static void e(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }
}
