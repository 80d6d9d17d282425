/*
 * Exposes a React Native module named TTRNBridge whose call method turns a JavaScript request into
 * a plugin invocation. The params string is parsed as JSON, tagged with a runtime marker and
 * handed to the shared RNPluginProcessor through a weak handler, and the JS callback receives the
 * result.
 */
package com.bytedance.react.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.react.plugin.PluginResult;
import com.bytedance.react.plugin.RNPluginProcessor;
import com.bytedance.react.utils.RNLogger;
import com.bytedance.react.utils.WeakHandler;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = "TTRNBridge")
public class RNBridgeModule extends ReactContextBaseJavaModule implements WeakHandler.IHandler {

    private Handler mHandler;

    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Bound to the main looper, so plugin processing runs on the UI thread whatever thread the
        // bridge calls from.
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        RNLogger.d("new RNBridgeModule");
    }

    @Override
    public String getName() {
        return "TTRNBridge";
    }


    @Override
    public void handleMsg(Message msg) {
    }

    @ReactMethod
    public void call(final String func, final String params, final Callback callback) {
        RNLogger.e("call:func:" + func + " params:" + params + " callback:" + callback);
        // An empty function name is dropped silently and the callback is never invoked.
        if (!TextUtils.isEmpty(func)) {
            try {
                call(func, new JSONObject(params), callback);
            } catch (JSONException e) {
                RNLogger.e("call:func:" + func + " invalid params:" + e.getMessage());
                // Malformed params answer the callback with result code 0, so the JS side still
                // gets a reply.
                if (callback != null) {
                    PluginResult result = new PluginResult();
                    result.setResultCode(0);
                    callback.invoke(result.toJSONObject().toString());
                }
            }
        }
    }

    private void call(final String func, final JSONObject jsonObjectParams, final Callback callback) throws JSONException {
        // The parsed params are changed before dispatch, so plugins see "__runtime" set to
        // "react_native".
        jsonObjectParams.put("__runtime", "react_native");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RNPluginProcessor.getInstance().process(func, jsonObjectParams, callback);
            }
        });
    }
}
