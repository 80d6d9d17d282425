package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): a set of native modules that JavaScript may call. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
