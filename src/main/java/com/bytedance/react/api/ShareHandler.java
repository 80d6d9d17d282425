/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

import android.content.Context;

import com.bytedance.react.api.model.ShareInfo;

import org.json.JSONObject;

public interface ShareHandler {
    void share(ShareInfo shareInfo, ShareCallback callback);
    void showSharePanel(Context context, JSONObject params);
}
