/*
 * Delivers a message to the page by loading a javascript: URL that passes content unchanged as the
 * argument to the page bridge's message handler, so content must already be a valid JavaScript
 * expression such as JSON text.
 */
package com.bytedance.react.jsbridge;

import android.webkit.WebView;

import com.bytedance.react.utils.LoadUrlUtils;
import com.bytedance.react.utils.RNLogger;

public class JSHelper {

    public static void loadUrl(WebView webView, String content) {
        if (webView != null) {
            String urlString = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + content + ")";
            LoadUrlUtils.loadUrl(webView, urlString);
            if (RNLogger.debug()) {
                RNLogger.v("js_msg " + urlString);
            }
        }
    }
}
