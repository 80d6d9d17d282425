/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

public interface ResponseListener {
    void onSuccess(String result);

    void onError(int errorCode, String errorMsg);
}
