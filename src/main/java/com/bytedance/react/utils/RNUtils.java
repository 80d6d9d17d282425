/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class RNUtils {
    /** Whether this device can run React Native at all (Android 4.1 and later). */
    public static boolean isSupportRN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** A flat JSON object as string pairs; null gives an empty map. */
    public static HashMap<String, String> convertJSONToHashMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key).toString());
            }
        }
        return map;
    }
}
