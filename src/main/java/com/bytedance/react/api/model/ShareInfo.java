/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    public String title;
    public String desc;
    public String url;
    public String image;

    public static ShareInfo fromJson(JSONObject json) throws JSONException {
        ShareInfo info = new ShareInfo();
        info.url = json.getString("url");
        info.title = json.optString("title");
        info.desc = json.optString("desc");
        info.image = json.optString("image");
        return info;
    }
}
