package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.facebook.react.uimanager.events.EventDispatcher;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here), in its modified form: the UI of a JavaScript instance. */
public class RNUIImplementation extends UIImplementation {
    public RNUIImplementation(ReactApplicationContext context, ViewManagerRegistry registry, UIViewOperationQueue queue, EventDispatcher dispatcher) {
        super(context, registry, queue, dispatcher);
    }
}
