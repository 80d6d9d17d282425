/*
 * Static entry points that open React Native or WebView screens from URLs, preload modules and
 * broadcast events to JS. A URL counts as React Native only when RN is supported, its scheme
 * equals the configured scheme, its host is react, and ReactSchemeManager parses it to an
 * installed bundle. Otherwise callers fall back to the URL's fallback address, a configured
 * FallBackInterceptor, or WebViewActivity. Module registration and instance managers are delegated
 * to ReactCacheManager, and methods that call checkSDKInited throw IllegalArgumentException before
 * the SDK is initialised.
 */
package com.bytedance.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bytedance.react.activity.ReactActivity;
import com.bytedance.react.activity.WebViewActivity;
import com.bytedance.react.react.ReactSchemeManager;
import com.bytedance.react.react.model.CommonReactBundleInfo;
import com.bytedance.react.react.model.ReactBundleInfo;
import com.bytedance.react.react.model.ReactInfo;
import com.bytedance.react.react.model.ReactSchemeBundleInfo;
import com.bytedance.react.utils.CheckUtils;
import com.bytedance.react.utils.CustomUncaughtExceptionHandlerHandler;
import com.bytedance.react.utils.RNLogger;
import com.bytedance.react.utils.RNUtils;
import com.bytedance.react.utils.Tools;
import com.bytedance.react.wrapper.ReactSchemeReactViewModule;
import com.bytedance.react.wrapper.ReactViewModule;
import com.bytedance.react.wrapper.ReactWebViewModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;

public class ReactNativeService {

    /**
     * 打开RN页面，不支持时走降级地址
     */
    public static boolean startReactActivity(Context context, String url) {
        // Returns false when the URL is unsupported and has no parsable fallback address, or when
        // that fallback cannot be opened.
        boolean result = true;
        CheckUtils.checkInitParam(context, url);
        checkSDKInited();
        if (isSupportRN(url)) {
            Intent intent = new Intent(context, ReactActivity.class);
            intent.putExtra("url", url);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as
            // the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ReactSchemeBundleInfo reactSchemeBundleInfo = ReactSchemeManager.getInstance().parseUri(Uri.parse(url));
            if (reactSchemeBundleInfo == null || Tools.isEmpty(reactSchemeBundleInfo.getFallbackUrl())) {
                result = false;
            } else {
                result = startFallBackActivity(context, reactSchemeBundleInfo.getFallbackUrl());
            }
        }
        return result;
    }

    /**
     * 用户自定义降级处理
     */
    public static boolean startFallBackActivity(@NonNull Context context, @NonNull String url) {
        // An empty URL fails. A FallBackInterceptor that returns true consumes the URL; otherwise
        // the URL goes to startWebViewActivity.
        if (Tools.isEmpty(url)) {
            return false;
        }
        FallBackInterceptor fallBackInterceptor = ReactNativeSdk.getConfig().getFallBackInterceptor();
        if (fallBackInterceptor != null && fallBackInterceptor.process(context, url)) {
            return true;
        }
        return startWebViewActivity(context, url);
    }

    /**
     * 开启webView
     */
    public static boolean startWebViewActivity(Context context, String url) {
        boolean result = true;
        // The decoded form is used only for the scheme and host check, while the intent carries
        // the URL as given. Accepted URLs are HTTP URLs per Tools.isHttpUrl, file: URLs, and
        // configured-scheme URLs with host webview; anything else returns false without starting
        // an activity.
        Uri uri = Uri.parse(Uri.decode(url));
        String scheme = ReactNativeSdk.getConfig().getReactNativeOptions().getScheme();
        if (Tools.isHttpUrl(url) || url.startsWith("file:") || (scheme.equals(uri.getScheme()) && "webview".equals(uri.getHost()))) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 预加载模块
     */
    public static void preload(Application application, String bundleUrl, String bundleVersion, String moduleName, PreLoadListener listener) {
        // Registration keeps the first ReactInfo per module, so a repeated preload with another
        // bundleUrl or version still uses the first one. If the bundle is not supported, the
        // listener receives an exception with an empty message.
        CommonReactBundleInfo commonReactBundleInfo = new CommonReactBundleInfo(bundleUrl, bundleVersion, moduleName);
        ReactCacheManager.getInstance().register(new ReactInfo(moduleName, commonReactBundleInfo));
        if (isSupportRN(commonReactBundleInfo)) {
            ReactCacheManager.getInstance().preload(application, moduleName, listener);
        } else {
            if (listener != null) {
                listener.onError(new Exception(""));
            }
        }
    }

    /**
     * Requires RN support and an installed bundle. It then stores the bundle's last-modified value
     * in the uncaught exception handler and returns whether the handler's value differs from the
     * bundle's.
     */
    public static boolean isSupportRN(ReactBundleInfo bundleInfo) {
        if (RNUtils.isSupportRN() && ReactSchemeManager.getInstance().isInstall(bundleInfo)) {
            CustomUncaughtExceptionHandlerHandler handler = CustomUncaughtExceptionHandlerHandler.getInstance();
            handler.setLastModified(ReactSchemeManager.getInstance().lastModified(bundleInfo));
            return handler.lastModified() != ReactSchemeManager.getInstance().lastModified(bundleInfo);
        }
        return false;
    }

    /**
     * 创建RN模块，不支持时返回null
     */
    public static ReactViewModule createReactViewModule(Activity activity, String url) {
        checkSDKInited();
        // Returns null when the URL is not supported, so callers must handle null and fall back
        // themselves.
        return isSupportRN(url) ? new ReactSchemeReactViewModule(activity, url) : null;
    }

    /**
     * 创建WebView模块
     */
    public static ReactWebViewModule createWebViewModule(Activity activity, String url) {
        checkSDKInited();
        // The URL is decoded before the WebView module receives it.
        url = Uri.decode(url);
        return new ReactWebViewModule(activity, url);
    }

    public static String getFallbackUrl(String url) {
        // Gives null when the URL does not parse into scheme bundle info.
        ReactSchemeBundleInfo reactSchemeBundleInfo = ReactSchemeManager.getInstance().parseUri(Uri.parse(url));
        return reactSchemeBundleInfo == null ? null : reactSchemeBundleInfo.getFallbackUrl();
    }

    /**
     * Applies the same install and last-modified check as the bundle overload. It first requires
     * the configured scheme and host react, and parses the bundle info from the URL.
     */
    public static boolean isSupportRN(String url) {
        boolean result = false;
        if (RNUtils.isSupportRN()) {
            Uri uri = Uri.parse(url);
            boolean match = "react".equals(uri.getHost());
            if (ReactNativeSdk.getConfig().getReactNativeOptions().getScheme().equals(uri.getScheme())
                    && match) {
                ReactSchemeBundleInfo reactSchemeBundleInfo = ReactSchemeManager.getInstance().parseUri(uri);
                if (reactSchemeBundleInfo != null && ReactSchemeManager.getInstance().isInstall(reactSchemeBundleInfo)) {
                    CustomUncaughtExceptionHandlerHandler handler = CustomUncaughtExceptionHandlerHandler.getInstance();
                    handler.setLastModified(ReactSchemeManager.getInstance().lastModified(reactSchemeBundleInfo));
                    result = handler.lastModified() != ReactSchemeManager.getInstance().lastModified(reactSchemeBundleInfo);
                }
            }
        }
        return result;
    }


    private static void checkSDKInited() {
        if (!ReactNativeSdk.isInited()) {
            throw new IllegalArgumentException("ReactNativeSDK not init");
        }
    }

    /**
     * 发送广播事件到js层
     */
    public static void sendJsBroadCastReceiver(String eventName, JSONObject args) {
        if (!Tools.isEmpty(eventName)) {
            // Emits to each cached manager that has a live React context, skipping managers whose
            // context is not yet created; args go to JS as their JSON string form. An exception
            // from one emit, including one from serialising args, is printed, and the loop
            // continues with the next manager.
            for (ReactInstanceManager reactInstanceManager : ReactCacheManager.getInstance().getReactInstanceManagers()) {
                ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
                if (reactContext != null) {
                    RNLogger.d("emitEvent");
                    try {
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(eventName, args.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
