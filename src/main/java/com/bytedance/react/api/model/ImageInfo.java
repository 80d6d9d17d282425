/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api.model;

import org.json.JSONObject;

public class ImageInfo {
    public final String url;
    public final String uri;

    public ImageInfo(String url, String uri) {
        this.url = url;
        this.uri = uri;
    }

    /** An entry of a page's image_list: its url (or uri); null when it has neither. */
    public static ImageInfo fromJson(JSONObject json, boolean large) {
        String url = json.optString("url", null);
        String uri = json.optString("uri", null);
        return url == null && uri == null ? null : new ImageInfo(url, uri);
    }
}
