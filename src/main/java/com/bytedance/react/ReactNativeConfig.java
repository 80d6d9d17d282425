/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react;

import android.content.Context;
import android.webkit.WebView;

import com.bytedance.react.api.AppInfoGetter;
import com.bytedance.react.api.ImageHandler;
import com.bytedance.react.api.LoginHandler;
import com.bytedance.react.api.MonitorHandler;
import com.bytedance.react.api.RNNetwork;
import com.bytedance.react.api.ShareHandler;
import com.facebook.react.ReactPackage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the host app hands the SDK: its handlers for the bridge calls and its web view settings. */
public class ReactNativeConfig {

    /**
     * Closes the page shown in context.
     */
    public interface PageCloseHandler { void close(Context context); }

    /**
     * Returns true when the host opened the URL.
     */
    public interface RouterHandler { boolean openUrl(Context context, String url); }

    public interface ToastHandler { void toast(Context context, String text, String iconType); }

    /**
     * isDoubleSending is passed through to the host's logger unchanged.
     */
    public interface EventLogger { void onEventV3(String event, JSONObject params, boolean isDoubleSending); }

    /**
     * Called with each web view to set it up before use.
     */
    public interface WebSettingsApplier { void apply(WebView webView); }

    /** The host's own handling of a page whose bundle failed (else the page shows its fallback URL). */
    public interface ErrorHandler { void onError(Context context, String moduleName, String fallbackUrl); }

    public static class WebViewSettings {
        /**
         * No setter; hosts are added to the list that the getter returns.
         */
        private final List<String> safeDomainHostList = new ArrayList<>();

        public List<String> getSafeDomainHostList() {
            return safeDomainHostList;
        }
    }

    public static class ReactNativeOptions {
        private final String scheme;
        private int loadingDrawableId;

        public ReactNativeOptions(String scheme) {
            this.scheme = scheme;
        }

        public String getScheme() {
            return scheme;
        }

        public boolean canReuseReactManager() {
            // Always false.
            return false;
        }

        public int getLoadingDrawableId() {
            // Stays 0, as nothing in this class assigns it.
            return loadingDrawableId;
        }
    }

    /**
     * Built from the scheme given to the constructor.
     */
    private final ReactNativeOptions reactNativeOptions;
    private final WebViewSettings webViewSettings = new WebViewSettings();
    private final PageCloseHandler pageCloseHandler;
    private final RouterHandler routerHandler;
    private final ToastHandler toastHandler;
    /**
     * This and the other handlers from here down have no setter in this class apart from
     * appInfoGetter, so their getters return null and callers must allow for it.
     */
    private EventLogger eventLogger;
    /**
     * Default applier: turns on JavaScript and DOM storage for each web view it is given.
     */
    private WebSettingsApplier webSettings = new WebSettingsApplier() {
        @Override
        public void apply(WebView webView) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
        }
    };
    private AppInfoGetter appInfoGetter;
    private LoginHandler loginHandler;
    private ShareHandler shareHandler;
    private ImageHandler imageHandler;
    /**
     * getReactPackages returns this live list; packages are added to it directly.
     */
    private final List<ReactPackage> reactPackages = new ArrayList<>();
    private FallBackInterceptor fallBackInterceptor;
    private MonitorHandler monitorHandler;
    private RNNetwork network;
    private ErrorHandler errorHandler;

    /**
     * Only these four parts are required; everything else keeps its default or null.
     */
    public ReactNativeConfig(String scheme, PageCloseHandler pageCloseHandler, RouterHandler routerHandler, ToastHandler toastHandler) {
        this.reactNativeOptions = new ReactNativeOptions(scheme);
        this.pageCloseHandler = pageCloseHandler;
        this.routerHandler = routerHandler;
        this.toastHandler = toastHandler;
    }

    public ReactNativeOptions getReactNativeOptions() { return reactNativeOptions; }

    public WebViewSettings getWebViewSettings() { return webViewSettings; }

    public WebSettingsApplier getWebSettings() { return webSettings; }

    public PageCloseHandler getPageCloseHandler() { return pageCloseHandler; }

    public RouterHandler getRouterHandler() { return routerHandler; }

    public ToastHandler getToastHandler() { return toastHandler; }

    public EventLogger getEventLogger() { return eventLogger; }

    public AppInfoGetter getAppInfoGetter() { return appInfoGetter; }

    /**
     * The only setter for the optional handlers.
     */
    public void setAppInfoGetter(AppInfoGetter appInfoGetter) { this.appInfoGetter = appInfoGetter; }

    public LoginHandler getLoginHandler() { return loginHandler; }

    public ShareHandler getShareHandler() { return shareHandler; }

    public ImageHandler getImageHandler() { return imageHandler; }

    public List<ReactPackage> getReactPackages() { return reactPackages; }

    public FallBackInterceptor getFallBackInterceptor() { return fallBackInterceptor; }

    public MonitorHandler getMonitorHandler() { return monitorHandler; }

    public RNNetwork getNetwork() { return network; }

    public ErrorHandler getErrorHandler() { return errorHandler; }
}
