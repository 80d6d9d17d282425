package com.facebook.react.modules.core;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the events sent to JavaScript. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {}

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
