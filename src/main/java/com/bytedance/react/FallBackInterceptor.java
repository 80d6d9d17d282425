/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react;

import android.content.Context;

/** The host's own way to show a fallback URL; true when it took the URL. */
public interface FallBackInterceptor {
    boolean process(Context context, String url);
}
