package com.facebook.react.bridge;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): a callback to JavaScript. */
public interface Callback {
    void invoke(Object... args);
}
