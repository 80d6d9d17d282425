// Stand-in for the article SDK's exception helper (com.bytedance.article.common.utils.exception, not served):
// a caught exception is reported to the log.
package com.bytedance.article.common.utils.exception;

import android.util.Log;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static void handleException(Throwable throwable) {
        Log.e("ExceptionUtils", "caught", throwable);
    }
}
