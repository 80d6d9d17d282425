package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.events.EventDispatcher;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the UI of a JavaScript instance. */
public class UIImplementation {
    public UIImplementation(ReactApplicationContext context, ViewManagerRegistry registry, UIViewOperationQueue queue, EventDispatcher dispatcher) {
    }
}
