/*
 * Returns a plugin result to React Native by invoking the JS callback with the result's JSON text;
 * a null callback or result sends nothing, and invoke errors are only printed.
 */
package com.bytedance.react.plugin;

import com.facebook.react.bridge.Callback;

public class RNCallbackContext implements PluginCallbackContext {

    private Callback callback;

    public RNCallbackContext(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        if (callback == null || result == null) {
            return;
        }
        try {
            callback.invoke(result.toJSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
