/*
 * Holds one traced method call, made of a time, a thread name and a method id, as a poolable
 * object. MethodTraceLogger fills and queues it, and LogStoreThread writes it as text before
 * recycling or reusing it.
 */
package com.bytedance.article.common.log.dynamic;

public class LogEvent extends PooledObject<LogEvent> {

    private long timestamp;
    private String threadName;
    private int methodId;

    @Override
    protected void reset() {
        // PooledObject calls this when the event goes back to the pool, so a reused event carries
        // no old values.
        timestamp = 0;
        threadName = null;
        methodId = 0;
    }

    public static LogEvent obtain() {
        // Takes a free pooled LogEvent when there is one; otherwise PooledObject creates one
        // through the no-argument constructor.
        return (LogEvent) PooledObject.obtain(LogEvent.class);
    }

    public static LogEvent obtainWith(long timestamp, String threadName, int methodId) {
        LogEvent event = LogEvent.obtain();
        event.timestamp = timestamp;
        event.threadName = threadName;
        event.methodId = methodId;
        return event;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    @Override
    public String toString() {
        // Produces the line appended to the log buffer, for example 1000 - main - 42.
        return this.timestamp + " - " + this.threadName + " - " + this.methodId;
    }
}
