/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import android.content.Context;

public class CheckUtils {
    /** A page needs a context and a URL. */
    public static void checkInitParam(Context context, String url) {
        if (context == null || Tools.isEmpty(url)) {
            throw new IllegalArgumentException("context and url must be set");
        }
    }
}
