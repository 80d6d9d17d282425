/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react;

import android.app.Application;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

/** A root view started off screen to warm a module up; the listener hears of the start. */
public class PreLoadReactRootView extends ReactRootView {
    private final PreLoadListener listener;

    public PreLoadReactRootView(Application application, PreLoadListener listener) {
        super(application);
        this.listener = listener;
    }

    @Override
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        super.startReactApplication(manager, moduleName, initialProperties);
        if (listener != null && manager != null) {
            if (manager.getCurrentReactContext() != null) {
                listener.onSuccess();
            } else {
                manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        manager.removeReactInstanceEventListener(this);
                        listener.onSuccess();
                    }
                });
            }
        }
    }
}
