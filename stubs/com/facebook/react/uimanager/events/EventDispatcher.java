package com.facebook.react.uimanager.events;

/** Stand-in for React Native (com.facebook.react, an engine: not rebuilt, no JavaScript runs here): the dispatcher of view events. */
public class EventDispatcher {
}
