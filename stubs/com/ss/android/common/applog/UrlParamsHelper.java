package com.ss.android.common.applog;

/** Stand-in for the app-log SDK's UrlParamsHelper: the same helper as u. */
public class UrlParamsHelper {
    public static void appendParams(StringBuilder url, boolean encode) {
        u.a(url, encode);
    }
}
