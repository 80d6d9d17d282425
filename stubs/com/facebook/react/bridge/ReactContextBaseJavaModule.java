package com.facebook.react.bridge;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): base of a native module that keeps its context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
