// Stand-in for the monitor SDK's EnsureManager (com.bytedance.article.common.monitor.ensure, not served):
// reports a state the code should never reach; here it is written to the log.
package com.bytedance.article.common.monitor.ensure;

import android.util.Log;

public final class EnsureManager {
    private EnsureManager() {
    }

    public static void ensureNotReachHere(Throwable t, String message) {
        Log.e("EnsureManager", message, t);
    }
}
