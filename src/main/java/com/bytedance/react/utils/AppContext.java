/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.react.ReactNativeSdk;

/** The SDK's application context and its own preferences file. */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ReactNativeSdk.getApplication();
    }

    public SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences("react_native_sdk", Context.MODE_PRIVATE);
    }
}
