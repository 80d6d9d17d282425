package com.bytedance.framwork.core.monitor;

/** Stand-in for the monitor SDK's flush callback: called when the monitor hands on its logs. */
public interface MonitorCallback {
    void onFlush();
}
