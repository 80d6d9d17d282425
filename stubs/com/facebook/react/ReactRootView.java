package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the view a module would draw into; it stays empty, since starting the module fails. */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager manager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.manager = manager;
        if (manager != null) {
            manager.start(moduleName);
        }
    }

    public void unmountReactApplication() {
        manager = null;
        removeAllViews();
    }
}
