// Stand-in for the networking fork's request monitor (com.bytedance.frameworks.baselib.network.http.e.j, not
// served): hears of each request that succeeded or failed, with its request info.
package com.bytedance.frameworks.baselib.network.http.e;

public interface j<T> {
    void a(long startTime, long endTime, String url, String traceCode, T info);

    void a(long startTime, long endTime, String url, String traceCode, T info, Throwable exception);
}
