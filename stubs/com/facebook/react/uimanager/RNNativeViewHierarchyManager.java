package com.facebook.react.uimanager;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here), in its modified form: the native view tree of one module. */
public class RNNativeViewHierarchyManager {
    private final ViewManagerRegistry registry;
    private final String moduleName;

    public RNNativeViewHierarchyManager(ViewManagerRegistry registry, String moduleName) {
        this.registry = registry;
        this.moduleName = moduleName;
    }
}
