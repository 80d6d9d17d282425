/*
 * Shows a web page described by a URL in a WebView, with a progress bar, a JS bridge and
 * page-title handling. The constructor parses the URL into a WebViewInfo whose query parameters
 * switch features on (hidden progress, title from page, referer, software rendering), applies SDK
 * web settings, installs chrome and view client wrappers around a JSBridgeService and starts
 * loading. MyWebChromeClient feeds progress and titles back into the module. Clients supplied
 * through setWebViewClient or setWebChromeClient become base clients inside those wrappers, which
 * stay attached to the WebView.
 */
package com.bytedance.react.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bytedance.react.R;
import com.bytedance.react.ReactNativeSdk;
import com.bytedance.react.api.ActivityLifeCallback;
import com.bytedance.react.plugin.JSBridgeService;
import com.bytedance.react.utils.LoadUrlUtils;
import com.bytedance.react.utils.Tools;
import com.bytedance.react.utils.WeakHandler;
import com.bytedance.react.webview.RNTTWebChromeClient;
import com.bytedance.react.webview.RNTTWebviewClient;

import java.util.HashMap;

public class ReactWebViewModule implements ActivityLifeCallback, WeakHandler.IHandler {

    protected View rootView;

    protected WebView webView;

    protected LayoutInflater inflater;

    protected Activity activity;

    protected WebViewInfo info;

    protected boolean hideProgress;

    protected ProgressBar progressBar;

    protected JSBridgeService service;

    protected WeakHandler mHandler;

    protected Runnable mHideCallback;

    protected boolean useReceivedTitle;

    protected String referer;

    protected boolean noHW;

    protected RNTTWebChromeClient defaultWebChromeClient;

    protected RNTTWebviewClient defaultWebViewClient;

    public ReactWebViewModule(Activity activity, String url) {
        this.mHandler = new WeakHandler(this);
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        // initView must run first, because every later step uses webView or progressBar.
        initView();
        this.info = WebViewInfo.valueOf(url);
        // Unrecognised URLs yield null; an empty info with no URL keeps the flag lookups below
        // from dereferencing null and makes loadUrl skip loading.
        if (this.info == null) {
            this.info = new WebViewInfo(null, new HashMap<String, String>());
        }

        // Each flag is read from the parsed parameters with a default of false; for example, when
        // disable_web_progressView parses as true, every hideProgressBar call hides the bar.
        this.hideProgress = info.getBoolean("disable_web_progressView", false);
        this.useReceivedTitle = info.getBoolean("title", false);
        this.referer = info.getString("referer");
        this.noHW = info.getBoolean("no_hw", false);

        // 应用WebSettings配置
        ReactNativeSdk.getConfig().getWebSettings().apply(this.webView);

        // no_hw switches the WebView to a software layer; a failure is only printed, so
        // construction continues.
        if (this.noHW) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        service = new JSBridgeService(activity, webView);
        // Both wrappers start with no base client; the setters below fill in the base later while
        // the wrappers stay installed, so the bridge service keeps receiving events.
        defaultWebChromeClient = new MyWebChromeClient(null, activity, service);
        defaultWebViewClient = new RNTTWebviewClient(null, service);
        webView.setWebChromeClient(defaultWebChromeClient);
        webView.setWebViewClient(defaultWebViewClient);
        loadUrl();
        // Without hideProgress this has no effect and the bar remains shown.
        hideProgressBar();
        mHideCallback = new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        };
    }

    protected void initView() {
        this.rootView = inflater.inflate(R.layout.item_rn_webview_wrapper, null, false);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        this.webView = (WebView) rootView.findViewById(R.id.webview);
    }

    public WebViewInfo getWebViewInfo() {
        return this.info;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        defaultWebViewClient.setBaseClient(webViewClient);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        defaultWebChromeClient.setBaseClient(webChromeClient);
    }

    public View getView() {
        return rootView;
    }

    public WebView getWebView() {
        return webView;
    }

    protected void loadUrl() {
        if (webView != null && info != null && !Tools.isEmpty(info.getUrl())) {
            LoadUrlUtils.loadUrl(webView, info.getUrl());
        }
    }

    public boolean goBack() {
        boolean result = false;
        // Returns true only when history allowed a back navigation, so the press is consumed;
        // false leaves it to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return result;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Only resume is forwarded, to the bridge service; the other lifecycle callbacks do
        // nothing here.
        service.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void handleMsg(Message msg) {

    }

    protected void updateProgress(int progress) {
        if (progressBar != null) {
            // hideProgressBar runs on each update, so with hideProgress set the bar stays hidden;
            // otherwise only the value changes.
            hideProgressBar();
            progressBar.setProgress(progress);
        }
    }

    protected void hideProgressBar() {
        if (progressBar != null && hideProgress) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void hideDelayed() {
        // Removing before posting keeps at most one pending hide, however many 100% progress
        // events arrive; the callback is posted without a delay.
        mHandler.removeCallbacks(mHideCallback);
        mHandler.post(mHideCallback);
    }

    public static class WebViewInfo {

        private HashMap<String, String> params;

        private String url;

        private WebViewInfo(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        public static WebViewInfo valueOf(String url) {
            WebViewInfo result = null;
            Uri uri = Uri.parse(url);
            if ("webview".equals(uri.getHost())) {
                String targetUrl = uri.getQueryParameter("url");
                HashMap<String, String> params = Tools.getParams(url);
                result = new WebViewInfo(targetUrl, params);
            } else if (Tools.isHttpUrl(url)) {
                // 普通https或http url
                result = new WebViewInfo(url, new HashMap<String, String>());
            } else if (url != null && url.startsWith("file:")) {
                result = new WebViewInfo(url, new HashMap<String, String>());
            }
            return result;
        }

        public String getString(String key) {
            // Returns an empty string rather than null for a missing key.
            String value = "";
            if (this.params.containsKey(key)) {
                value = params.get(key);
            }
            return value;
        }

        public boolean getBoolean(String key, boolean def) {
            return Tools.parseBoolean(params.get(key), def);
        }

        public int getInt(String key, int def) {
            return Tools.parseInt(params.get(key), def);
        }

		public String getUrl() {
			return url;
		}
    }

    private class MyWebChromeClient extends RNTTWebChromeClient {

        public MyWebChromeClient(WebChromeClient baseClient, Context context, JSBridgeService service) {
            super(baseClient, context, service);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            // Progress only drives the bar here; reaching 100 schedules a hide.
            if (newProgress >= 100) {
                hideDelayed();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles replace the activity title only when the title flag was set and the
            // title is non-empty.
            if (useReceivedTitle && activity != null) {
                if (!Tools.isEmpty(title)) {
                    activity.setTitle(title);
                }
            }
        }
    }
}
