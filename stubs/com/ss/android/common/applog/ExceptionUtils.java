package com.ss.android.common.applog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Stand-in for the app-log SDK's ExceptionUtils: a small error code for a failed request. */
public class ExceptionUtils {
    public static int getErrorCode(Throwable throwable, String[] logTypes) {
        if (throwable == null) return 0;
        if (throwable instanceof SocketTimeoutException) return 2;
        if (throwable instanceof UnknownHostException) return 3;
        if (throwable instanceof IOException) return 4;
        return 1;
    }
}
