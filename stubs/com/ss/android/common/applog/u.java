package com.ss.android.common.applog;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app-log SDK's URL parameter helper (obfuscated name u, also UrlParamsHelper):
 * the common request parameters, into a map or appended to a URL.
 */
public class u {
    public static void a(Map<String, String> params, boolean encode) {
        AppLog.a(params);
        params.put("device_platform", "android");
    }

    public static void a(StringBuilder url, boolean encode) {
        Map<String, String> params = new HashMap<>();
        a(params, encode);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
        }
    }

    /** Error code of a failed request, see ExceptionUtils; remoteIp[0] is left as it is. */
    public static int a(Throwable throwable, String[] remoteIp) {
        return ExceptionUtils.getErrorCode(throwable, remoteIp);
    }
}
