package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the context of a running JavaScript instance. None ever runs here, so getJSModule has nothing to
 * hand out and throws.
 */
public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> type) {
        throw new IllegalStateException("no JavaScript instance: " + type.getName());
    }
}
