/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

/** Told when a page's bundle failed to run, with the page's fallback URL. */
public interface BundleLoadErrorCallback {
    void onError(Exception e, String fallbackUrl);
}
