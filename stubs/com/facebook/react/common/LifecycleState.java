package com.facebook.react.common;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the host's state. */
public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
