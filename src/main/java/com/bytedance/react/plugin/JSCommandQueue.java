/*
 * Decodes batches of messages sent from a web page, posts each one to a weak handler, and runs
 * them one at a time with access control. Only messages of type "call" are acted on. Pages whose
 * host passes UrlHelper may call any function, while other pages may call only the public list.
 * "appInfo" is answered here and every other function goes to the JSPluginProcessor. When
 * processing throws, a call with a callback id gets result code 0. Feature lists are built lazily
 * and cached per instance.
 */
package com.bytedance.react.plugin;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.bytedance.react.ReactNativeSdk;
import com.bytedance.react.api.AppInfoGetter;
import com.bytedance.react.jsbridge.UrlHelper;
import com.bytedance.react.plugin.utils.BridgeHelper;
import com.bytedance.react.utils.NetworkUtils;
import com.bytedance.react.utils.RNLogger;
import com.bytedance.react.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSCommandQueue implements WeakHandler.IHandler {

    /**
     * The what code for posted page messages; handleMsg ignores any other code.
     */
    private static final int JS_MSG = 11;
    private static final String KEY_PUBLIC = "public";
    private static final String KEY_PROTECTED = "protected";
    protected Handler mHandler;
    private WebView webView;
    private JSPluginProcessor processor;
    /**
     * One decoded page message; callback_id stays null when absent, and version comes from the
     * "JSSDK" field, 0 when missing.
     */
    public static class JsMsg {

        public String type;
        public String func;
        public JSONObject params;
        public String callback_id;
        public int version;
    }

    public JSCommandQueue(WebView webView) {
        this.webView = webView;
        this.mHandler = new WeakHandler(this);
        this.processor = new JSPluginProcessor(webView);
    }

    JSPluginProcessor getProcessor() {
        return this.processor;
    }

    public void parseMsgQueue(String queue) {
        try {
            JsMsg msg;
            // The queue is Base64 without line wraps of a JSON array of message objects. A decode
            // or parse error abandons the rest of the batch and is only logged, but messages
            // handled before the error have already been posted.
            String json = new String(Base64.decode(queue, Base64.NO_WRAP));
            RNLogger.d(json);
            JSONArray messages = new JSONArray(json);
            for (int i = 0, length = messages.length(); i < length; i++) {
                JSONObject jsonMessage = messages.getJSONObject(i);
                msg = new JsMsg();
                // getString throws when "__msg_type" is missing, which also ends the whole batch.
                msg.type = jsonMessage.getString("__msg_type");
                msg.callback_id = jsonMessage.optString("__callback_id", null);
                msg.func = jsonMessage.optString("func");
                msg.params = jsonMessage.optJSONObject("params");
                msg.version = jsonMessage.optInt("JSSDK");
                // Messages without a type or func are skipped; the rest are posted instead of run
                // inline, so they execute later, in the order posted, on the handler's thread.
                if (!TextUtils.isEmpty(msg.type) && !TextUtils.isEmpty(msg.func)) {
                    Message mess = mHandler.obtainMessage(JS_MSG);
                    mess.obj = msg;
                    mHandler.sendMessage(mess);
                }
            }
        } catch (Exception e) {
            RNLogger.w("failed to parse jsbridge msg queue " + queue);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case JS_MSG:
                    if (msg.obj instanceof JsMsg) {
                        try {
                            this.processJsMsg((JsMsg) msg.obj);
                        } catch (Exception e) {
                            RNLogger.w("failed to process jsbridge msg " + e);
                            JsMsg jsMsg = (JsMsg) msg.obj;
                            // Without a callback id there is no way to address the page, so the
                            // failure stays silent.
                            if (!TextUtils.isEmpty(jsMsg.callback_id)) {
                                PluginResult result = new PluginResult();
                                result.setResultCode(0);
                                new JSCallbackContext(webView, jsMsg.callback_id).sendPluginResult(result);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void processJsMsg(JsMsg msg) throws Exception {
        if ("call".equals(msg.type)) {
            String domain = null;
            // The URL is read when the message is processed, which may be after it was queued.
            String url = webView != null ? webView.getUrl() : null;
            boolean isValidDomain = false;

            Uri tmpUris = null;
            try {
                tmpUris = Uri.parse(url);
                domain = tmpUris.getHost();
                // A null URL, a parse failure or a URL without a host all leave isValidDomain
                // false.
                isValidDomain = UrlHelper.isValidHost(domain);
            } catch (Exception ex) {
            }

            // Only the public list is consulted, so protected functions are refused to other
            // hosts: a page on an unlisted host may call "share" because it is public, but not a
            // protected function.
            boolean permission = isValidDomain ? true : getFeature(KEY_PUBLIC).contains(msg.func);
            // appInfo skips the permission check; without a callback id it is dropped, since the
            // answer could not be delivered.
            if ("appInfo".equals(msg.func)) {
                if (!TextUtils.isEmpty(msg.callback_id))
                    getAppInfo(msg.callback_id, isValidDomain);
            } else {
                if (!permission) {
                    PluginResult result = new PluginResult();
                    JSCallbackContext context = new JSCallbackContext(webView, msg.callback_id);
                    result.setResultCode(0);
                    // Result code 0 with "ret" set to "JSB_NO_PERMISSION" sets a refusal apart
                    // from the plain code-0 failure sent by handleMsg.
                    result.put("ret", "JSB_NO_PERMISSION");
                    context.sendPluginResult(result);
                    return;
                }
                processor.processJsMsg(msg);
            }
        }
    }

    private void getAppInfo(String callbackId, boolean isValidDomain) {
        // supportList is filled once per instance, public names then protected names, and reused
        // by later appInfo calls.
        if (!mFeatureListInited) {
            mFeatureListInited = true;
            try {
                for (String s : getFeature(KEY_PUBLIC)) {
                    mFeatureList.put(s);
                }
                for (String s : getFeature(KEY_PROTECTED)) {
                    mFeatureList.put(s);
                }
            } catch (Exception e) {
            }
        }
        AppInfoGetter appInfoGetter = ReactNativeSdk.getConfig().getAppInfoGetter();
        // With no AppInfoGetter configured, nothing is sent and the page's callback is never
        // answered.
        if (appInfoGetter != null) {
            PluginResult result = new PluginResult();
            result.setResultCode(1);
            result.put("appName", appInfoGetter.getAppName());
            result.put("aid", appInfoGetter.getAppId());
            result.put("appVersion", appInfoGetter.getAppVersion());
            result.put("channel", appInfoGetter.getChannel());
            result.put("versionCode", appInfoGetter.getVersionCode());
            result.put("netType", NetworkUtils.getNetworkAccessType(webView.getContext()));
            result.put("supportList", mFeatureList);

            // Device and user ids are added only for hosts that pass UrlHelper, and only when
            // non-empty; other pages still get the rest of the info.
            int shareDeviceId = isValidDomain ? 1 : 0;
            int shareUserId = isValidDomain ? 1 : 0;

            String deviceId = appInfoGetter.getDeviceId();
            if (shareDeviceId != 0 && !TextUtils.isEmpty(deviceId)) {
                result.put("device_id", deviceId);
            }

            String userId = appInfoGetter.getUserId();
            if (shareUserId != 0 && !TextUtils.isEmpty(userId)) {
                result.put("user_id", userId);
            }
            PluginResult pluginResult = result;

            JSCallbackContext context = new JSCallbackContext(webView, callbackId);
            context.sendPluginResult(pluginResult);
        }
    }

    private final JSONArray mFeatureList = new JSONArray();
    private boolean mFeatureListInited = false;
    private HashMap<String, List<String>> mFeatureMap = new HashMap<>();

    @NonNull
    private List<String> getFeature(String featureName) {
        // Lists for "public" and "protected" are built on first request and cached; any other name
        // gets a fresh empty list that is not cached.
        List<String> featureList = mFeatureMap.get(featureName);
        if (featureList == null) {
            featureList = new ArrayList<>();
            boolean isRightFeatureName = false;
            if (KEY_PUBLIC.equals(featureName)) {
                isRightFeatureName = true;
                addPublicFeature(featureList);
            } else if (KEY_PROTECTED.equals(featureName)) {
                isRightFeatureName = true;
                addProtectedFeature(featureList);
            }
            if (isRightFeatureName) {
                mFeatureMap.put(featureName, featureList);
            }
        }
        return featureList;
    }

    /**
     * Built-in names come first, then names supplied by BridgeHelper; duplicates are not removed.
     */
    private void addPublicFeature(List<String> features) {
        features.add("close");
        features.add("open");
        features.add("openWillCallBack");
        features.add("request");
        features.add("share");
        features.add("sharePanel");
        features.add("saveImage");
        features.add("gallery");
        features.add("toast");
        features.add("login");
        features.add("log_v3");
        features.add("appInfo");
        features.addAll(BridgeHelper.getPublicFeature());
    }

    private void addProtectedFeature(List<String> features) {
        features.addAll(BridgeHelper.getProtectedFeature());
    }
}
