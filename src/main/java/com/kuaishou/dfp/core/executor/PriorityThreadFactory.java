/*
 * Creates the executor's threads and names them "dfp-<pool>-thread-<n>". Each factory takes the
 * next pool number from a shared static counter and numbers its own threads from 1. Every thread
 * joins the security manager's group, or the creator's group when there is none. Each thread is
 * forced to be non-daemon and gets the priority given to the constructor, or 5 when none is given.
 */
package com.kuaishou.dfp.core.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    public static final int PRIORITY_HIGH = 20;
    public static final int PRIORITY_LOW = 5;
    public static final int PRIORITY_NORMAL = 10;
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private ThreadGroup group;
    private String namePrefix;
    private int threadPriority;
    private final AtomicInteger threadNumber;

    public PriorityThreadFactory() {
        this(5);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 leaves the choice of stack size to the VM.
        Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        // Both branches set the value of threadPriority, so the priority passed in always becomes
        // the thread's priority.
        if (this.threadPriority != 5) {
            thread.setPriority(this.threadPriority);
        } else {
            thread.setPriority(5);
        }
        return thread;
    }

    public PriorityThreadFactory(int threadPriority) {
        this.threadNumber = new AtomicInteger(1);
        SecurityManager securityManager = System.getSecurityManager();
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "dfp-" + POOL_NUMBER.getAndIncrement() + "-thread-";
        this.threadPriority = threadPriority;
    }
}
