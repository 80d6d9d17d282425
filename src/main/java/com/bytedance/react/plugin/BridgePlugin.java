/*
 * Base for bridge plugins that keeps its Context only weakly; getContext returns null until
 * setContext runs or once the Context is collected.
 */
package com.bytedance.react.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class BridgePlugin {

    private WeakReference<Context> weakReference;

    public Context getContext() {
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    void setContext(Context context) {
        weakReference = new WeakReference<>(context);
    }
}
