/*
 * Returns a plugin result to a web page by wrapping it in a callback envelope and loading a
 * javascript: URL that hands it to the page bridge's message handler.
 */
package com.bytedance.react.plugin;

import android.util.Log;
import android.webkit.WebView;

import com.bytedance.react.utils.LoadUrlUtils;
import com.bytedance.react.utils.RNLogger;

import org.json.JSONObject;

public class JSCallbackContext implements PluginCallbackContext {

    private static final String TAG = "JSCallbackContext";
    private WebView webView;
    /**
     * Written into the envelope unchanged so the page can match the result to the call it answers.
     */
    private String callbackId;

    public JSCallbackContext(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        if (webView == null || result == null) {
            return;
        }
        // Any failure while building or loading the envelope is only logged, so the page gets no
        // reply for this call.
        try {
            JSONObject data = new JSONObject();
            // Envelope shape: {"__msg_type":"callback","__callback_id":id,"__params":result JSON}.
            data.put("__msg_type", "callback");
            data.put("__callback_id", callbackId);
            data.put("__params", result.toJSONObject());
            if (webView != null) {
                String urlString = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + data.toString() + ")";
                LoadUrlUtils.loadUrl(webView, urlString);
                if (RNLogger.debug()) {
                    RNLogger.v(TAG, "js_msg " + urlString);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to send plugin result for callback " + callbackId, e);
        }
    }
}
