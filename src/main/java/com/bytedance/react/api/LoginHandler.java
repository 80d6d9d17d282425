/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

import org.json.JSONObject;

public interface LoginHandler {
    interface LoginCallback {
        void onSuccess();
        void onError();
    }

    void login(JSONObject params, LoginCallback callback);
}
