package com.bytedance.frameworks.core.thread;

/** Stand-in for the vendor SDK's task type: a Runnable run by ThreadManager. */
public abstract class ThreadTask implements Runnable {
}
