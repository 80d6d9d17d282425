/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

public interface AppInfoGetter {
    String getAppName();
    String getAppId();
    String getAppVersion();
    String getChannel();
    String getVersionCode();
    String getDeviceId();
    String getUserId();
}
