package com.bytedance.article.common.a.h;

import com.bytedance.common.utility.Logger;

/**
 * Reports an exception that the caller caught and carries on after: it goes to the error log with
 * the caller's note.
 */
public final class b {
    private b() {}

    public static void a(Throwable t) {
        a(t, "caught exception");
    }

    public static void a(Throwable t, String message) {
        Logger.e("ExceptionReport", message, t);
    }
}
