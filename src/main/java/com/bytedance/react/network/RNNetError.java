/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.network;

import org.json.JSONException;
import org.json.JSONObject;

/** What a page's request gets back when it failed. */
public class RNNetError {
    public static String getDefaultErrorMsg() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", 0);
            object.put("message", "network error");
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
