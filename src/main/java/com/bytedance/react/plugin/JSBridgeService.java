/*
 * Recognizes bridge-scheme URLs a WebView tries to load and drives a two-step fetch of queued page
 * messages. A "dispatch_message" URL makes it ask the page to flush its queue. A
 * "private/setresult" URL tagged SCENE_FETCHQUEUE carries the encoded queue, which goes to a
 * JSCommandQueue for decoding and dispatch. onResume forwards the Context to that queue's
 * processor.
 */
package com.bytedance.react.plugin;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.react.utils.LoadUrlUtils;

/**
 * js call client
 */
public class JSBridgeService {

    private static final String SCHEMA_PREFIX = "bytedance://";
    private WebView webView;
    private JSCommandQueue queue;
    private Context context;

    public JSBridgeService(Context context, WebView webView) {
        this.webView = webView;
        this.queue = new JSCommandQueue(webView);
        this.context = context;
    }

    public void onResume() {
        queue.getProcessor().onResume(context);
    }

    public boolean isSafeDomain(String url) {
        return true;
    }

    public boolean verifyScheme(String url) {
        return url != null && url.startsWith(SCHEMA_PREFIX);
    }

    /**
     * Returns true only for bridge-scheme URLs whose host is "private" or "dispatch_message",
     * telling the caller to consume the navigation; it is true even when the payload itself is
     * ignored.
     */
    public boolean handleURLFromWebview(String url) {
        boolean handled = false;
        if (verifyScheme(url)) {
            String host = Uri.parse(url).getHost();
            if ("private".equals(host) || "dispatch_message".equals(host)) {
                this.checkBridgeSchema(url);
                handled = true;
            }
        }
        return handled;
    }

    public void checkBridgeSchema(String url) {
        if (url != null && url.startsWith(SCHEMA_PREFIX)) {
            try {
                if (url.equals(SCHEMA_PREFIX + "dispatch_message/")) {
                    if (webView != null) {
                        LoadUrlUtils.loadUrl(webView, "javascript:ToutiaoJSBridge._fetchQueue()");
                    }
                } else if (url.startsWith(SCHEMA_PREFIX + "private/setresult/")) {
                    // For a URL ending "private/setresult/SCENE_FETCHQUEUE&abc", the text between
                    // the fixed prefix and the first '&' is "SCENE_FETCHQUEUE", and everything
                    // after that '&', "abc", is the queue.
                    int start = (SCHEMA_PREFIX + "private/setresult/").length();
                    int separatorIndex = url.indexOf('&', start);
                    if (separatorIndex > 0) {
                        String msg = url.substring(start, separatorIndex);
                        String msgQueue = url.substring(separatorIndex + 1);
                        if (msg.equals("SCENE_FETCHQUEUE") && msgQueue.length() > 0) {
                            this.queue.parseMsgQueue(msgQueue);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
