/*
 * Shared implementations of the built-in bridge actions. Each reads its arguments from a JSON
 * object and delegates to a handler obtained from ReactNativeSdk's config. Actions that need a
 * Context read it from the weakly held field set by subclasses in onResume, and they do nothing or
 * report failure when it is absent or collected. login and share report through their callbacks,
 * calling onError when they cannot proceed.
 */
package com.bytedance.react.plugin;

import android.content.Context;

import com.bytedance.react.ReactNativeSdk;
import com.bytedance.react.api.ImageHandler;
import com.bytedance.react.api.LoginHandler;
import com.bytedance.react.api.ShareCallback;
import com.bytedance.react.api.ShareHandler;
import com.bytedance.react.api.model.ImageInfo;
import com.bytedance.react.api.model.ShareInfo;
import com.bytedance.react.utils.RNLogger;
import com.bytedance.react.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginProcessor {

    /**
     * Set by subclasses; null until then.
     */
    protected WeakReference<Context> weakReference;

    /**
     * Empty here; subclasses override it to store the Context.
     */
    public void onResume(Context context) {

    }

    boolean showGallery(JSONObject params) {
        boolean isSuccess = false;
        try {
            int idx = params.optInt("index", 0);
            List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();

            // URLs from "images" come first, and entries that Tools.isHttpUrl rejects are skipped.
            JSONArray urlImageList = params.optJSONArray("images");
            if (urlImageList != null && urlImageList.length() > 0) {
                for (int i = 0, len = urlImageList.length(); i < len; i++) {
                    String imageUrl = urlImageList.getString(i);
                    if (Tools.isHttpUrl(imageUrl)) {
                        ImageInfo imageInfo = new ImageInfo(imageUrl, null);
                        imageInfoList.add(imageInfo);
                    }
                }
            }

            // "image_list" objects are read only when "images" yielded nothing, so the two sources
            // are never merged.
            JSONArray imageListJson = imageInfoList.isEmpty() ? params.optJSONArray("image_list") : null;
            if (imageListJson != null && imageListJson.length() > 0) {
                for (int i = 0, len = imageListJson.length(); i < len; i++) {
                    ImageInfo imageInfo = ImageInfo.fromJson(imageListJson.getJSONObject(i), false);
                    if (imageInfo != null) {
                        imageInfoList.add(imageInfo);
                    }
                }
            }

            // An out-of-range index falls back to the first image: index 5 with 3 images becomes
            // 0, and so does -1.
            if (idx < 0 || idx >= imageInfoList.size()) {
                idx = 0;
            }

            if (!imageInfoList.isEmpty()) {
                ImageHandler imageHandler = ReactNativeSdk.getConfig().getImageHandler();
                if (imageHandler != null) {
                    imageHandler.showGallery(imageInfoList, idx);
                }
                // Success depends only on having images, even when no ImageHandler is configured
                // to show them.
                isSuccess = true;
            }
        } catch (Exception e) {
            if (RNLogger.debug()) {
                RNLogger.d("call gallery fail: " + e);
            }
        }
        return isSuccess;
    }

    void saveImage(JSONObject json) {
        if (json != null) {
            ImageHandler imageHandler = ReactNativeSdk.getConfig().getImageHandler();
            String imageUrl = json.optString("url");
            if (!Tools.isEmpty(imageUrl) && imageHandler != null) {
                imageHandler.saveImage(imageUrl);
            }
        }
    }

    protected void close() {
        if (weakReference != null && weakReference.get() != null) {
            ReactNativeSdk.getConfig().getPageCloseHandler().close(weakReference.get());
        }
    }

    boolean openScheme(String url) {
        // False when the Context is missing or collected; otherwise the router handler's own
        // answer.
        return weakReference != null && weakReference.get() != null ?
                ReactNativeSdk.getConfig().getRouterHandler().openUrl(weakReference.get(), url) : false;
    }

    void toast(JSONObject params) {
        if (weakReference != null && weakReference.get() != null) {
            String text = params.optString("text");
            String iconType = params.optString("icon_type");
            ReactNativeSdk.getConfig().getToastHandler().toast(weakReference.get(), text, iconType);
        }
    }

    boolean logV3(JSONObject params) {
        boolean isSuccess = true;
        if (weakReference != null && weakReference.get() != null) {
            String event = params.optString("event");
            JSONObject extraParams = params.optJSONObject("params");
            // Only the integer 1 turns on double sending; 0, other numbers or a missing field give
            // false.
            boolean isDoubleSending = params.optInt("is_double_sending", 0) == 1;

            // The event is sent only with a "params" object; without one nothing is logged, yet
            // the method still returns true as long as a Context exists.
            if (extraParams != null) {
                try {
                    ReactNativeSdk.getConfig().getEventLogger().onEventV3(event, extraParams, isDoubleSending);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    void login(JSONObject params, final LoginHandler.LoginCallback callback) {
        LoginHandler loginHandler = ReactNativeSdk.getConfig().getLoginHandler();
        if (loginHandler != null) {
            loginHandler.login(params, callback);
        } else if (callback != null) {
            callback.onError();
        }
    }

    void share(JSONObject jsonObject, final ShareCallback callback) {
        try {
            // A JSONException while building ShareInfo and a missing ShareHandler both end in
            // onError; once the handler is called, it alone answers the callback.
            ShareInfo shareInfo = ShareInfo.fromJson(jsonObject);
            ShareHandler shareHandler = ReactNativeSdk.getConfig().getShareHandler();
            if (shareHandler != null) {
                shareHandler.share(shareInfo, callback);
                return;
            }
        } catch (JSONException e) {
        }
        if (callback != null) {
            callback.onError();
        }
    }

    void sharePanel(JSONObject params) {
        if (weakReference != null && weakReference.get() != null) {
            ShareHandler shareHandler = ReactNativeSdk.getConfig().getShareHandler();
            if (shareHandler != null) {
                shareHandler.showSharePanel(weakReference.get(), params);
            }
        }
    }
}
