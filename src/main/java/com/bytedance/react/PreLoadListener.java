/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react;

/** Told whether a module's instance came up ahead of its page. */
public interface PreLoadListener {
    void onSuccess();

    void onError(Exception e);
}
