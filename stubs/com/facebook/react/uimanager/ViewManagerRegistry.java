package com.facebook.react.uimanager;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the view managers. */
public class ViewManagerRegistry {
    private final List<ViewManager> viewManagers;

    public ViewManagerRegistry(List<ViewManager> viewManagers) {
        this.viewManagers = new ArrayList<>(viewManagers);
    }
}
