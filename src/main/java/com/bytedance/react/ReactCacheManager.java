/*
 * Keeps a process-wide registry of React Native modules and caches two things for each module
 * name: the ReactInstanceManager that runs its bundle and the ReactRootView that displays it. A
 * module must first be registered with a ReactInfo, and the creation paths return null or stop
 * early for unregistered names. getReactInstanceManager reuses a cached manager or builds one from
 * the registered bundle path. preload warms that manager through a PreLoadReactRootView and
 * reports back through a PreLoadListener. createReactRootView starts the module on a manager the
 * caller supplies, and the discard methods clear cache entries so the next request builds fresh
 * objects.
 */
package com.bytedance.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bytedance.react.packages.TTMainReactPackage;
import com.bytedance.react.packages.TTReactPackage;
import com.bytedance.react.react.model.ReactBundleInfo;
import com.bytedance.react.react.model.ReactInfo;
import com.bytedance.react.utils.RNLogger;
import com.bytedance.react.utils.Tools;
import com.bytedance.react.utils.WeakValueHashMap;
import com.facebook.react.RNUIImplementation;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.uimanager.RNNativeViewHierarchyManager;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIImplementationProvider;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactCacheManager {

    public static final String TAG = "react_native";

    /**
     * Instance managers keyed by module name. createReactInstanceManager fills it, while the
     * exception handler and discardCachedReactInstanceManager put null so the next
     * getReactInstanceManager call rebuilds.
     */
    private final Map<String, ReactInstanceManager> mReactInstanceManager = new WeakValueHashMap<>();
    /**
     * Registered modules keyed by name. register only adds, so the first ReactInfo for a name is
     * kept, and nothing in this class removes it.
     */
    private final HashMap<String, ReactInfo> mReactInfoMap = new HashMap<>();
    /**
     * Static cache of root views keyed by module name. createReactRootView fills it, and
     * getReactRootView and onDestroy read it.
     */
    private static final Map<String, ReactRootView> CACHE_MAP = new WeakValueHashMap<>();
    private static ReactCacheManager sReactViewManager;
    /**
     * Held through a WeakReference, so the caller must keep its own strong reference for the
     * handler to keep receiving exceptions.
     */
    private WeakReference<NativeModuleCallExceptionHandler> handlerWeakReference;
    /**
     * Preload listeners still waiting for a result. An entry is cleared right before its listener
     * is answered, so the exception handler does not report to a listener that was already told of
     * success.
     */
    private WeakValueHashMap<String, PreLoadListener> preLoadHashMap = new WeakValueHashMap<>();

    private ReactCacheManager() {
    }

    /**
     * Returns null when the activity is null or the module is unregistered. Otherwise it always
     * builds a new root view, starts the registered module on the given manager with the bundle as
     * initial properties, and replaces any cached view for that name.
     */
    public ReactRootView createReactRootView(Activity activity, String moduleName, ReactInstanceManager reactInstanceManager, Bundle bundle) {
        ReactRootView reactRootView = null;
        if (activity == null || mReactInfoMap.get(moduleName) == null) {
            return reactRootView;
        }
        ReactInfo reactInfo = mReactInfoMap.get(moduleName);
        reactRootView = new ReactRootView(activity);
        reactRootView.startReactApplication(reactInstanceManager, reactInfo.getModuleName(), bundle);
        CACHE_MAP.put(reactInfo.getModuleName(), reactRootView);
        rnLog(moduleName, "createReactRootView", "new instance");
        return reactRootView;

    }

    /**
     * The listener is stored before the registration check, so for an unregistered module it stays
     * stored and is not called here. If the manager has already started creating its context, the
     * listener is answered at once. Otherwise a PreLoadReactRootView starts the module with an
     * empty Bundle, and the entry stays so the exception handler can report a failure.
     */
    public void preload(@NonNull Application application, @NonNull String moduleName, PreLoadListener listener) {
        if (listener != null) {
            preLoadHashMap.put(moduleName, listener);
        }
        if (mReactInfoMap.get(moduleName) == null) {
            return;
        }
        ReactInstanceManager reactInstanceManager = ReactCacheManager.getInstance().getReactInstanceManager(application, moduleName);
        if (reactInstanceManager.hasStartedCreatingInitialContext()) {
            if (listener != null) {
                preLoadHashMap.put(moduleName, null);
                listener.onSuccess();
            }
        } else {
            new PreLoadReactRootView(application, listener).startReactApplication(reactInstanceManager, moduleName, new Bundle());
        }
    }

    /**
     * Package-private lookup that gives null for an unregistered module.
     */
    ReactBundleInfo getReactBundleInfo(String moduleName) {
        return mReactInfoMap.get(moduleName) == null ? null : mReactInfoMap.get(moduleName).getBundleInfo();
    }

    /**
     * A null argument is ignored, and the previously set handler is kept.
     */
    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler) {
        if (nativeModuleCallExceptionHandler != null) {
            handlerWeakReference = new WeakReference<>(nativeModuleCallExceptionHandler);
        }
    }


    /**
     * The flag only marks an error. Without one, the cached view is first unmounted and detached
     * by onDestroy; because onDestroy reads the cache, that must happen before the entry is
     * cleared. On error, the entry is dropped without unmounting.
     */
    public void discardCachedReactRootView(String moduleName, boolean b) {
        rnLog(moduleName, "discardCachedReactRootView", b ? "error" : "no_error");
        if (!b) {
            onDestroy(moduleName);
        }
        CACHE_MAP.put(moduleName, null);
    }

    /**
     * Clearing the entry makes the next getReactInstanceManager call build a new manager. The flag
     * only changes the log text, and the old manager itself is not destroyed here.
     */
    public void discardCachedReactInstanceManager(String moduleName, boolean b) {
        rnLog(moduleName, "discardCachedReactInstanceManager", b ? "error" : "no_error");
        mReactInstanceManager.put(moduleName, null);
    }

    /**
     * Null is ignored and an already registered name is kept, so a later ReactInfo for the same
     * module, for example with another bundle path, has no effect.
     */
    public void register(ReactInfo reactInfo) {
        if (reactInfo != null && !mReactInfoMap.containsKey(reactInfo.getModuleName())) {
            mReactInfoMap.put(reactInfo.getModuleName(), reactInfo);
        }
    }

    /**
     * Null or empty names give null without touching the cache.
     */
    public ReactRootView getReactRootView(String moduleName) {
        return Tools.isEmpty(moduleName) ? null : CACHE_MAP.get(moduleName);
    }

    /**
     * Lazily created singleton; the method is synchronized so concurrent first calls share one
     * instance.
     */
    public synchronized static ReactCacheManager getInstance() {
        if (sReactViewManager == null) {
            sReactViewManager = new ReactCacheManager();
        }
        return sReactViewManager;
    }

    /**
     * Reuses the cached manager when present. Otherwise createReactInstanceManager builds and
     * caches one, which is null if the module is unregistered.
     */
    public ReactInstanceManager getReactInstanceManager(Application application, String moduleName) {
        ReactInstanceManager reactInstanceManager;
        if (mReactInstanceManager.get(moduleName) != null) {
            reactInstanceManager = mReactInstanceManager.get(moduleName);
            RNLogger.d("reuse ReactInstanceManager");
        } else {
            RNLogger.d("create ReactInstanceManager");
            reactInstanceManager = createReactInstanceManager(application, moduleName);
        }
        return reactInstanceManager;
    }

    /**
     * Builds a fresh list of the cached managers, skipping null values. ReactNativeService walks
     * this list to broadcast events.
     */
    public List<ReactInstanceManager> getReactInstanceManagers() {
        List<ReactInstanceManager> reactInstanceManagers = new ArrayList<>();
        for (ReactInstanceManager reactInstanceManager : mReactInstanceManager.values()) {
            if (reactInstanceManager != null) {
                reactInstanceManagers.add(reactInstanceManager);
            }
        }
        return reactInstanceManagers;
    }

    /**
     * Builds a developer-support manager that reports bundle downloads to the given listener and
     * has no JS bundle file set. It is not stored in the cache and has no exception handler, so
     * getReactInstanceManager and the discard methods never see it.
     */
    public ReactInstanceManager createDebuggerInstanceManager(Application application, String moduleName, DevBundleDownloadListener devBundleDownloadListener) {
        if (mReactInfoMap.get(moduleName) == null) {
            return null;
        }
        ReactInstanceManagerBuilder mInstanceManagerBuilder = ReactInstanceManager.builder()
                .setApplication(application)
                .setJSMainModulePath("index")
                .setLazyNativeModulesEnabled(false)
                .setLazyViewManagersEnabled(false)
                .addPackage(new TTMainReactPackage())
                .addPackage(new TTReactPackage())
                .setDevBundleDownloadListener(devBundleDownloadListener)
                .setUseDeveloperSupport(true);
        // Uses the same lifecycle state and per-module UI implementation as the release path, then
        // adds any extra packages from the SDK config.
        mInstanceManagerBuilder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .setUIImplementationProvider(new TTUIImplementationProvider(moduleName));
        List<ReactPackage> reactPackages = ReactNativeSdk.getConfig().getReactPackages();
        if (reactPackages.size() > 0) {
            mInstanceManagerBuilder.addPackages(reactPackages);
        }
        return mInstanceManagerBuilder.build();

    }

    /**
     * Returns null for an unregistered module. Otherwise it builds a release manager that loads
     * the registered bundle file and caches it under the module name, replacing any earlier entry.
     */
    public ReactInstanceManager createReactInstanceManager(Application application, String moduleName) {
        if (mReactInfoMap.get(moduleName) == null) {
            return null;
        }
        // This local shadows the field, which is why the cache is reached through this and
        // ReactCacheManager.this below.
        ReactInstanceManager mReactInstanceManager = null;
        final ReactInstanceManagerBuilder mInstanceManagerBuilder = ReactInstanceManager.builder()
                .setApplication(ReactNativeSdk.getApplication())
                .setJSMainModulePath("index")
                .setLazyNativeModulesEnabled(false)
                .setLazyViewManagersEnabled(false)
                .addPackage(new TTMainReactPackage())
                .addPackage(new TTReactPackage())
                .setUseDeveloperSupport(false);

        // On a native module exception, the cached manager is dropped so the next request rebuilds
        // it. The exception is then passed to the external handler if it is still reachable, and a
        // pending preload listener is removed and given onError.
        mInstanceManagerBuilder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                ReactCacheManager.this.mReactInstanceManager.put(moduleName, null);
                if (handlerWeakReference != null && handlerWeakReference.get() != null) {
                    NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler = handlerWeakReference.get();
                    nativeModuleCallExceptionHandler.handleException(e);
                }
                PreLoadListener preLoadListener = preLoadHashMap.get(moduleName);
                preLoadHashMap.put(moduleName, null);
                if (preLoadListener != null) {
                    preLoadListener.onError(e);
                }
                RNLogger.e(TAG, "setNativeModuleCallExceptionHandler", e);
            }
        });

        mInstanceManagerBuilder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .setUIImplementationProvider(new TTUIImplementationProvider(moduleName));
        List<ReactPackage> reactPackages = ReactNativeSdk.getConfig().getReactPackages();
        if (reactPackages.size() > 0) {
            mInstanceManagerBuilder.addPackages(reactPackages);
        }
        // The bundle path comes from the registered ReactInfo, so registration decides which file
        // this manager loads.
        String filePath = mReactInfoMap.get(moduleName).getBundleInfo().getBundlePath();
        RNLogger.e("moduleName is " + moduleName + ", filePath " + filePath);
        mInstanceManagerBuilder.setJSBundleFile(filePath);
        mReactInstanceManager = mInstanceManagerBuilder.build();
        this.mReactInstanceManager.put(moduleName, mReactInstanceManager);
        return mReactInstanceManager;
    }


    /**
     * Unmounts the cached view and removes it from its parent. Any Throwable goes to
     * RNLogger.throwException instead of propagating to discardCachedReactRootView.
     */
    private void onDestroy(String moduleName) {
        rnLog(moduleName, "onDestroy", null);
        try {
            ReactRootView reactRootView = getReactRootView(moduleName);
            if (reactRootView != null) {
                reactRootView.unmountReactApplication();
                ViewGroup parent = (ViewGroup) reactRootView.getParent();
                if (parent != null) {
                    parent.removeView(reactRootView);
                }
            }
        } catch (Throwable throwable) {
            RNLogger.throwException(throwable);
        }
    }

    /**
     * Writes only when RNLogger.debug() is on; null parts appear as the text null.
     */
    private void rnLog(String moduleName, String method, String desc) {
        if (RNLogger.debug()) {
            RNLogger.d((moduleName == null ? null : moduleName) + ", " + (method == null ? null : method) + ", " + (desc == null ? null : desc));
        }
    }


    /**
     * Supplies a UI implementation whose native view hierarchy manager is an
     * RNNativeViewHierarchyManager given the module name. Both manager builders install one for
     * each module.
     */
    private static class TTUIImplementationProvider extends UIImplementationProvider {

        String moduleName;

        TTUIImplementationProvider(String moduleName) {
            super();
            this.moduleName = moduleName;
        }

        @Override
        public UIImplementation createUIImplementation(
                ReactApplicationContext reactContext,
                List<ViewManager> viewManagers,
                EventDispatcher eventDispatcher,
                int minTimeLeftInFrameForNonBatchedOperationMs) {
            ViewManagerRegistry viewManagerRegistry = new ViewManagerRegistry(viewManagers);
            return new RNUIImplementation(
                    reactContext,
                    viewManagerRegistry,
                    new UIViewOperationQueue(
                            reactContext,
                            new RNNativeViewHierarchyManager(viewManagerRegistry, moduleName),
                            minTimeLeftInFrameForNonBatchedOperationMs),
                    eventDispatcher);
        }

    }

}
