/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/** A bridge call's answer: a result code (1 done, 0 failed) and its values. */
public class PluginResult {
    private int resultCode;
    private final JSONObject data = new JSONObject();

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject result = new JSONObject(data.toString());
            result.put("code", resultCode);
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
