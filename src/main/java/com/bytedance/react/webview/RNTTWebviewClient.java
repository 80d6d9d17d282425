/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.react.plugin.JSBridgeService;

/** Hands the page's bridge URLs (bytedance://) to the bridge, everything else to the host's client. */
public class RNTTWebviewClient extends WebViewClient {
    private WebViewClient baseClient;
    private final JSBridgeService service;

    public RNTTWebviewClient(WebViewClient baseClient, JSBridgeService service) {
        this.baseClient = baseClient;
        this.service = service;
    }

    public void setBaseClient(WebViewClient baseClient) {
        this.baseClient = baseClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (service.handleURLFromWebview(url)) {
            return true;
        }
        return baseClient != null && baseClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (baseClient != null) {
            baseClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (baseClient != null) {
            baseClient.onPageFinished(view, url);
        }
    }
}
