/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react;

import android.app.Application;

public class ReactNativeSdk {
    private static Application application;
    private static ReactNativeConfig config;

    public static void init(Application app, ReactNativeConfig reactNativeConfig) {
        application = app;
        config = reactNativeConfig;
    }

    public static boolean isInited() {
        return application != null && config != null;
    }

    public static Application getApplication() {
        return application;
    }

    public static ReactNativeConfig getConfig() {
        return config;
    }
}
