/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import android.webkit.WebView;

public class LoadUrlUtils {
    /** Runs javascript: URLs as scripts, loads the rest. */
    public static void loadUrl(WebView webView, String url) {
        if (webView == null || Tools.isEmpty(url)) {
            return;
        }
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView.loadUrl(url);
        }
    }
}
