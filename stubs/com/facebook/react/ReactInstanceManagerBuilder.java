/*
 * Keeps each setting exactly as given, and build hands the builder itself to the manager, so a
 * setter called after build still changes what that manager reads; React Native's build copies the
 * settings instead.
 */
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.uimanager.UIImplementationProvider;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): keeps the settings of an instance manager. */
public class ReactInstanceManagerBuilder {
    Application application;
    String jsMainModulePath;
    String jsBundleFile;
    boolean lazyNativeModules;
    boolean lazyViewManagers;
    boolean developerSupport;
    final List<ReactPackage> packages = new ArrayList<>();
    DevBundleDownloadListener devBundleDownloadListener;
    NativeModuleCallExceptionHandler exceptionHandler;
    LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
    UIImplementationProvider uiImplementationProvider;

    public ReactInstanceManagerBuilder setApplication(Application application) { this.application = application; return this; }

    public ReactInstanceManagerBuilder setJSMainModulePath(String path) { jsMainModulePath = path; return this; }

    public ReactInstanceManagerBuilder setJSBundleFile(String file) { jsBundleFile = file; return this; }

    public ReactInstanceManagerBuilder setLazyNativeModulesEnabled(boolean lazy) { lazyNativeModules = lazy; return this; }

    public ReactInstanceManagerBuilder setLazyViewManagersEnabled(boolean lazy) { lazyViewManagers = lazy; return this; }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) { packages.add(reactPackage); return this; }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) { packages.addAll(reactPackages); return this; }

    public ReactInstanceManagerBuilder setDevBundleDownloadListener(DevBundleDownloadListener listener) { devBundleDownloadListener = listener; return this; }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean support) { developerSupport = support; return this; }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) { initialLifecycleState = state; return this; }

    public ReactInstanceManagerBuilder setUIImplementationProvider(UIImplementationProvider provider) { uiImplementationProvider = provider; return this; }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) { exceptionHandler = handler; return this; }

    /**
     * Nothing is checked here, while React Native's build throws when no application has been set.
     */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(this);
    }
}
