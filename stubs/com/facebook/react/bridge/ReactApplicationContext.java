package com.facebook.react.bridge;

import android.content.Context;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the application's React context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
