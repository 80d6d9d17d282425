/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.jsbridge;

/** The page module that answers the bridge's questions about its bundle. */
public interface IRNBridgeCallback {
    void onLoadFinished();

    long getBundleStartTime();

    String getBundleName();

    String getModuleName();

    long getBundleSize();
}
