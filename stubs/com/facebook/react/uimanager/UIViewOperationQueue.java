package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the queue of view operations. */
public class UIViewOperationQueue {
    private final RNNativeViewHierarchyManager hierarchyManager;

    public UIViewOperationQueue(ReactApplicationContext context, RNNativeViewHierarchyManager hierarchyManager, int minTimeLeftInFrameMs) {
        this.hierarchyManager = hierarchyManager;
    }
}
