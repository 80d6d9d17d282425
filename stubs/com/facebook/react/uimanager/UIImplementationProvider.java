package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import java.util.List;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): makes a JavaScript instance's UI (the app overrides it). */
public class UIImplementationProvider {
    public UIImplementation createUIImplementation(ReactApplicationContext context, List<ViewManager> viewManagers,
            EventDispatcher dispatcher, int minTimeLeftInFrameMs) {
        ViewManagerRegistry registry = new ViewManagerRegistry(viewManagers);
        return new UIImplementation(context, registry,
                new UIViewOperationQueue(context, new RNNativeViewHierarchyManager(registry, null), minTimeLeftInFrameMs), dispatcher);
    }
}
