package com.bytedance.framwork.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the monitor SDK's JSON helper. */
public class JsonUtils {
    /** The strings of the array under key; empty when there is none. */
    public static List<String> optStringList(JSONObject json, String key) {
        List<String> out = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optString(i));
        }
        return out;
    }
}
