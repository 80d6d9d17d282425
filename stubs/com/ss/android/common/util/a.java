package com.ss.android.common.util;

import com.ss.android.common.applog.ExceptionUtils;

/**
 * Stand-in for the app-log SDK's network error helper (obfuscated name a): the error code of a
 * failed request, and the remote address when the message carries one as "address|reason".
 */
public class a {
    public static int a(Throwable throwable, String[] remoteIp) {
        String message = throwable == null ? null : throwable.getMessage();
        if (remoteIp != null && remoteIp.length > 0 && message != null && message.indexOf('|') > 0) {
            remoteIp[0] = message.substring(0, message.indexOf('|'));
        }
        return ExceptionUtils.getErrorCode(throwable, remoteIp);
    }
}
