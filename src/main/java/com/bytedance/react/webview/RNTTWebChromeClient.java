/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.react.plugin.JSBridgeService;

/** Passes progress and title on to the host's chrome client. */
public class RNTTWebChromeClient extends WebChromeClient {
    private WebChromeClient baseClient;
    protected final Context context;
    protected final JSBridgeService service;

    public RNTTWebChromeClient(WebChromeClient baseClient, Context context, JSBridgeService service) {
        this.baseClient = baseClient;
        this.context = context;
        this.service = service;
    }

    public void setBaseClient(WebChromeClient baseClient) {
        this.baseClient = baseClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (baseClient != null) {
            baseClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (baseClient != null) {
            baseClient.onReceivedTitle(view, title);
        }
    }
}
