/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import com.bytedance.react.react.ReactHelper;

/**
 * Remembers which bundle crashed the app: setLastModified names the bundle (by its modification
 * value) about to run; a crash in React Native code stores that value, and lastModified() returns
 * the stored one, so that bundle is not offered again until it changes.
 */
public class CustomUncaughtExceptionHandlerHandler implements Thread.UncaughtExceptionHandler {
    private static CustomUncaughtExceptionHandlerHandler sInstance;
    private final Thread.UncaughtExceptionHandler previous;
    private long current;

    private CustomUncaughtExceptionHandlerHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CustomUncaughtExceptionHandlerHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CustomUncaughtExceptionHandlerHandler();
        }
        return sInstance;
    }

    public void setLastModified(long lastModified) {
        current = lastModified;
    }

    public long lastModified() {
        return AppContext.getInstance().getSharedPreferences().getLong(ReactHelper.REACT_EXCEPTION_VERSION, 0);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (current != 0 && android.util.Log.getStackTraceString(throwable).contains("com.facebook.react")) {
            AppContext.getInstance().getSharedPreferences().edit().putLong(ReactHelper.REACT_EXCEPTION_VERSION, current).commit();
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
