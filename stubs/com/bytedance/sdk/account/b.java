package com.bytedance.sdk.account;

import android.content.Context;
import java.util.Map;

/** Stand-in for the account SDK's network client type (com.bytedance.sdk.account, not served), which the app implements. */
public interface b {
    String a(int maxLength, String url) throws Exception;

    String a(int maxLength, String url, Map<String, String> postParams) throws Exception;

    /** The account SDK's error code for a failure. */
    int a(Context context, Throwable throwable);
}
