package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the instance manager. It cannot load a bundle: starting it (ReactRootView.startReactApplication) fails, on
 * the main Looper, through the builder's NativeModuleCallExceptionHandler and DevBundleDownloadListener, and no
 * React context ever exists (getCurrentReactContext() is null). Back goes to the host's default handler.
 */
public class ReactInstanceManager {
    private final ReactInstanceManagerBuilder settings;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;
    private LifecycleState state;
    private DefaultHardwareBackBtnHandler backHandler;

    /** Hears when a React context is made; none is made here. */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    ReactInstanceManager(ReactInstanceManagerBuilder settings) {
        this.settings = settings;
        this.state = settings.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public boolean hasStartedCreatingInitialContext() {
        return started;
    }

    public ReactContext getCurrentReactContext() {
        return null;
    }

    /** No context is ever made here, so a listener is never called and need not be kept. */
    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    }

    /** Starting fails: there is no JavaScript engine to run the bundle. */
    void start(String moduleName) {
        started = true;
        String source = settings.jsBundleFile != null ? settings.jsBundleFile : settings.jsMainModulePath;
        Exception failure = new IllegalStateException(
                "React Native can't load a bundle here (no JavaScript engine): " + moduleName + " from " + source);
        main.post(() -> {
            if (settings.devBundleDownloadListener != null) {
                settings.devBundleDownloadListener.onFailure(failure);
            }
            if (settings.exceptionHandler != null) {
                settings.exceptionHandler.handleException(failure);
            }
        });
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        this.backHandler = backHandler;
        state = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        state = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        state = LifecycleState.BEFORE_CREATE;
        backHandler = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** No JavaScript takes back: the host's default runs. */
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }
}
