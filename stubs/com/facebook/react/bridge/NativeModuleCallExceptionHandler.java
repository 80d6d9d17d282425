package com.facebook.react.bridge;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): hears the engine's failures. */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
