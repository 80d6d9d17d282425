/*
 * Holds one process-wide ThreadPoolExecutor sized by the CPU count. Its threads are daemons named
 * with a fixed prefix and a running counter.
 */
package com.aldenor.android.bach.common.services

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadPoolHolder {
    private var threadName = "ThreadService"
    private val poolSize = Runtime.getRuntime().availableProcessors()
    private val keepAliveUnit = TimeUnit.SECONDS
    private val workQueue = LinkedBlockingQueue<Runnable>()
    /**
     * Core threads equal the CPU count. With an unbounded queue, extra tasks wait in the queue;
     * threads beyond the core start only if the queue refuses a task, and they stay alive for 1
     * second when idle.
     */
    private val executor: ThreadPoolExecutor = ThreadPoolExecutor(
        poolSize,
        poolSize * 2,
        1,
        keepAliveUnit,
        workQueue,
        NamedThreadFactory(threadName),
        ThreadPoolExecutor.CallerRunsPolicy()
    ) // 饱和策略设置为调用者的线程执行

    class NamedThreadFactory(name: String) : ThreadFactory {
        private val prefix = name
        private val threadCounter = AtomicInteger()

        override fun newThread(runable: Runnable): Thread {
            val thread = Thread(runable)
            var count = threadCounter.incrementAndGet()
            // For example, the third thread created is named Thread-ThreadService-3. Daemon
            // threads do not keep the process alive.
            thread.name = "Thread-$prefix-$count"
            thread.isDaemon = true
            return thread
        }
    }

    fun getExecutor(): ThreadPoolExecutor {
        return executor
    }
}
