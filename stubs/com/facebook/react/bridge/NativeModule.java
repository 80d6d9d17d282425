package com.facebook.react.bridge;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): a native module, by its name. */
public interface NativeModule {
    String getName();
}
