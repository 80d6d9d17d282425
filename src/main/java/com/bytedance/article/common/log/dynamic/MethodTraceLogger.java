/*
 * Receives method callbacks from PatchProxy and samples them into two queues, which LogStoreThread
 * drains into the dynamic log store. Main-thread events go to a blocking queue and events from
 * other threads go to an EventQueue. init() must run first to set the application context, the log
 * file name and the store's enabled flag before the singleton is built. paused starts true, so a
 * newly built instance neither registers the callback nor starts the writer thread until
 * setPaused(false). Both setPaused and setTraceEnabled restart the writer thread when it is
 * missing or stopped, and stop it when tracing is switched off.
 */
package com.bytedance.article.common.log.dynamic;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.robust.IMethodTrace;
import com.meituan.robust.PatchProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class MethodTraceLogger implements IMethodTrace {

    private static volatile boolean paused = true;

    private static volatile boolean traceEnabled = true;

    /**
     * Set once the first instance is built; before that, setTraceEnabled and setPaused do not
     * touch the callback or the thread.
     */
    private static volatile boolean initialized = false;

    /**
     * Calls made on threads with these names are dropped; this includes DynamicLogStoreTask, the
     * writer thread's own name.
     */
    private static String[] ignoredThreadNames = {
            "TestThread",
            "DynamicLogStoreTask",
            "monitorlib",
            "SsHttpExecutor",
            "LogSender",
            "LogReaper",
            "ActionReaper"
    };

    @Deprecated
    private static String[] ignoredMethodNames = {
            "testFunc04",
    };


    private static volatile MethodTraceLogger instance;
    /**
     * Incremented on every traced call that is not ignored, and reset to 0 each time an event is
     * recorded.
     */
    public int mainThreadCounter = 0;
    public int otherThreadCounter = 0;
    private EventQueue<LogEvent> otherThreadEvents = new EventQueue<LogEvent>();
    /**
     * Unbounded queue; recordMainEvent keeps it near 5000 by reusing the head once it has grown
     * past that.
     */
    private LinkedBlockingQueue<LogEvent> mainThreadEvents = new LinkedBlockingQueue();
    private Set<String> ignoredThreads = new HashSet<>(Arrays.asList(ignoredThreadNames));
    private Set ignoredMethods = new HashSet<>(Arrays.asList(ignoredMethodNames));

    private LogStoreThread logStoreThread;

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    private MethodTraceLogger() {
        // With the default paused flag this block is skipped, so a plain init() builds an idle
        // instance.
        if (traceEnabled && !paused && DynamicLogStore.isEnabled()) {
            DynamicLogStore.getInstance();
            PatchProxy.setMethodTraceCallback(this);
            logStoreThread = new LogStoreThread();
            logStoreThread.start();
        }
    }

    public static void init(Context context,JSONObject object) {
        appContext = context.getApplicationContext();
        DynamicLogStore.setVersionFileName(object);
        DynamicLogStore.enable(appContext);
        getInstance();
    }

    public static MethodTraceLogger getInstance() {
        if (instance == null) {
            synchronized (MethodTraceLogger.class) {
                if (instance == null) {
                    instance = new MethodTraceLogger();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    public static void setTraceEnabled(boolean traceOn) {
        // Acts only when initialized, unpaused and the value really changes; a call made while
        // paused is dropped, not remembered.
        if (initialized && !paused && traceEnabled != traceOn) {
            traceEnabled = traceOn;
            PatchProxy.setMethodTraceCallback(traceEnabled ? getInstance() : null);

            if (traceEnabled) {
                if (getInstance().logStoreThread == null || !getInstance().logStoreThread.isRunning()) {
                    getInstance().logStoreThread = new LogStoreThread();
                    getInstance().logStoreThread.start();
                }
            } else {
                if (getInstance().logStoreThread != null) {
                    getInstance().logStoreThread.stopThread();
                }
            }
        }
    }

    public static void setPaused(boolean pausedOn) {
        // Acts only on a real change. Pausing after init unregisters the callback and stops the
        // thread; unpausing registers again and restarts the thread only when tracing is on and
        // the store is enabled.
        if (paused != pausedOn) {
            paused = pausedOn;
            if (initialized && paused) {
                PatchProxy.setMethodTraceCallback(null);
                if(getInstance().logStoreThread != null && getInstance().logStoreThread.isRunning()) {
                    getInstance().logStoreThread.stopThread();
                }
                return;
            }

            if (initialized && !paused) {
                if (traceEnabled && !paused && DynamicLogStore.isEnabled()) {
                    DynamicLogStore.getInstance();
                    PatchProxy.setMethodTraceCallback(getInstance());
                    if (getInstance().logStoreThread == null || !getInstance().logStoreThread.isRunning()) {
                        getInstance().logStoreThread = new LogStoreThread();
                        getInstance().logStoreThread.start();
                    }
                }
            }

        }
    }

    public LinkedBlockingQueue<LogEvent> getMainThreadEvents() {
        return mainThreadEvents;
    }

    public EventQueue<LogEvent> getOtherThreadEvents() {
        return otherThreadEvents;
    }

    private boolean shouldIgnore(String threadName, String methodName) {
        // Drops calls whose thread name or method key is empty or appears in one of the ignore
        // sets.
        return TextUtils.isEmpty(threadName) || ignoredThreads.contains(threadName) || TextUtils.isEmpty(methodName) || ignoredMethods.contains(methodName);
    }

    @Override
    public void methodTrace(boolean isBegin, Object proxyThis, int classId, Class[] parameterTypes, Object[] parameterValues) {
        String threadName = "main";
        // A call on the main looper's thread is labelled main whatever that thread's real name is;
        // other threads use Thread.getName().
        if (Looper.myLooper() != Looper.getMainLooper()) {
            threadName = Thread.currentThread().getName();
        }

        // The class id is passed as the method name, so the ignore check uses its decimal string.
        if (shouldIgnore(threadName, classId + "")) {
            return;
        }
        // record every second call on the main thread and every third call elsewhere
        if (threadName.equals("main")) {
            // Example: main-thread calls 1, 2, 3 and 4 record only calls 2 and 4, because the
            // counter reaches 2 and is reset each time. The other-thread counter below is shared
            // by every non-main thread.
            mainThreadCounter++;
            if (mainThreadCounter % 2 != 0) {
                return;
            }
            mainThreadCounter = 0;
            recordMainEvent(classId);
        } else {
            otherThreadCounter++;
            if (otherThreadCounter % 3 != 0) {
                return;
            }
            otherThreadCounter = 0;
            recordOtherEvent(threadName, classId);
        }
    }

    private void recordMainEvent(int methodTraceId) {
        LogEvent event = null;
        try {
            // Reuse order: past 5000 queued events, the oldest queued event is taken and its data
            // lost. Otherwise an event LogStoreThread has already written is taken from
            // pendingEvents. A new LogEvent is created only when both fail.
            if (mainThreadEvents.size() > 5000) {
                event = mainThreadEvents.poll();
            }
            if (!LogStoreThread.getPendingEvents().isEmpty() && event == null) {
                event = LogStoreThread.getPendingEvents().poll();
            }
        } catch (Exception e) {
            //ignore
        }
        if (event == null) {
            event = new LogEvent();
        }
        event.setTimestamp(System.currentTimeMillis());
        event.setThreadName("main");
        event.setMethodId(methodTraceId);
        mainThreadEvents.offer(event);
    }

    private void recordOtherEvent(String threadName, int methodTraceId) {
        LogEvent eventHolder=null;
        // Past 5000 queued events the oldest one is reused and its data lost; otherwise a pooled
        // event is obtained, which LogStoreThread recycles after writing it.
        if (otherThreadEvents.size() > 5000) {
            eventHolder = otherThreadEvents.poll();
        }
        if (eventHolder != null) {
            eventHolder.setThreadName(threadName);
            eventHolder.setTimestamp(System.currentTimeMillis());
            eventHolder.setMethodId(methodTraceId);
        } else {
            eventHolder = LogEvent.obtainWith(System.currentTimeMillis(), threadName, methodTraceId);
        }
        otherThreadEvents.offer(eventHolder);
    }


}
