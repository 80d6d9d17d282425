package com.facebook.react.uimanager;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): a manager of one kind of native view. */
public class ViewManager {
}
