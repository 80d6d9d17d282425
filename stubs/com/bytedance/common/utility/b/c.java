package com.bytedance.common.utility.b;

/** Stand-in for the vendor utility's worker (obfuscated name b.c): a() runs run() on a new thread. */
public abstract class c implements Runnable {
    public void a() {
        new Thread(this, "utility-worker").start();
    }
}
