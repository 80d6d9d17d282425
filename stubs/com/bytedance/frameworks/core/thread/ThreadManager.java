package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the vendor SDK's ThreadManager: tasks run one after another on a background thread. */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(ThreadTask task) {
        executor.execute(task);
    }

    public void submit(ThreadTask task) {
        executor.submit(task);
    }
}
