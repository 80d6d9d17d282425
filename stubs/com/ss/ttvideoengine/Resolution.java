package com.ss.ttvideoengine;

/** Stand-in for the video engine SDK's resolution choice (com.ss.ttvideoengine, not served). */
public enum Resolution {
    Standard, High, SuperHigh, ExtremelyHigh
}
