package com.facebook.react.modules.core;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): what back does when JavaScript does not take it. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
