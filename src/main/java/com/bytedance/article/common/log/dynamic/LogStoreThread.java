/*
 * Runs a background loop that moves traced events from MethodTraceLogger's queues into the dynamic
 * log store's buffer. Each outer pass runs up to 7000 rounds while the store is enabled. Each
 * round takes at most one main-thread event and every queued other-thread event, and the pass ends
 * with a 2 ms sleep. Written main-thread events are parked in pendingEvents for reuse, while
 * other-thread events go back to the object pool. stopThread() ends the loop after the current
 * pass.
 */
package com.bytedance.article.common.log.dynamic;

import java.util.concurrent.LinkedBlockingQueue;

public class LogStoreThread extends Thread {
    public static final String TAG = LogStoreThread.class.getSimpleName();

    private final int maxBatchSize;

    private volatile boolean running = true;

    private int idleCount = 0;

    /**
     * Shared between threads: this thread offers written main-thread events, and
     * MethodTraceLogger.recordMainEvent polls them for reuse, so main-thread events do not pass
     * through PooledObject.
     */
    private static LinkedBlockingQueue<LogEvent> pendingEvents = new LinkedBlockingQueue<>();

    public static LinkedBlockingQueue<LogEvent> getPendingEvents() {
        return pendingEvents;
    }

    public LogStoreThread() {
        super("DynamicLogStoreTask");
        maxBatchSize = 7000;

        // Constructing the thread also tries enable() again, so a permission granted since init
        // takes effect when a new thread is built.
        if (MethodTraceLogger.getContext() != null) {
            DynamicLogStore.enable(MethodTraceLogger.getContext());
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stopThread() {
        running = false;
    }

    @Override
    public void run() {

        while (running) {
            int counter = 0;
            // While the store is disabled this inner loop is skipped, and the thread only sleeps
            // and now and then retries enable().
            while (DynamicLogStore.isEnabled() && counter < maxBatchSize) {
                flushPendingEvent();
                flushStoredEvents();
                counter++;
            }

            try {
                idleCount++;
                // re-check the storage permission from time to time
                if (idleCount > 1000){
                    if(MethodTraceLogger.getContext() != null){
                        idleCount = 0;
                        DynamicLogStore.enable(MethodTraceLogger.getContext());
                    }
                }
                sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private void flushPendingEvent() {
        try {
            LogEvent pendingEvent = null;

            // Takes at most one event per call, so each round writes at most one main-thread
            // event.
            if (!MethodTraceLogger.getInstance().getMainThreadEvents().isEmpty()) {
                pendingEvent = MethodTraceLogger.getInstance().getMainThreadEvents().poll();
            }
            if (pendingEvent != null) {
                DynamicLogStore.getInstance().getStoreBuffer().append(pendingEvent.toString());
                pendingEvents.offer(pendingEvent);
            }
        } catch (Exception e) {

        }
    }

    private void flushStoredEvents() {
        // Drains the whole other-thread queue in every round; unlike main-thread events, each one
        // is recycled into the pool after it is written.
        while (!MethodTraceLogger.getInstance().getOtherThreadEvents().isEmpty()) {
            LogEvent logEvent = MethodTraceLogger.getInstance().getOtherThreadEvents().poll();
            if (logEvent != null) {
                DynamicLogStore.getInstance().getStoreBuffer().append(logEvent.toString());
                logEvent.recycle();
            }
        }
    }


}
