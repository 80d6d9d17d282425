// Stand-in for the networking fork's executor (com.bytedance.frameworks.baselib.network.http.b.c, not served): runs
// network work on a shared pool of background threads.
package com.bytedance.frameworks.baselib.network.http.b;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c implements Executor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable command) {
        POOL.execute(command);
    }
}
