package com.facebook.react.devsupport.interfaces;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): hears how loading a bundle from a development server went. */
public interface DevBundleDownloadListener {
    void onSuccess();

    void onFailure(Exception cause);
}
