/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.plugin;

/** Where a bridge method sends its answer (the page's JS callback). */
public interface PluginCallbackContext {
    void sendPluginResult(PluginResult result);
}
